// Stand-in for com.amazon.device.iap.model.PurchaseResponse (Amazon In-App Purchasing v2): answers without a receipt.
package com.amazon.device.iap.model;

public final class PurchaseResponse
{
	public enum RequestStatus { SUCCESSFUL, ALREADY_PURCHASED, INVALID_SKU, FAILED, NOT_SUPPORTED }

	private final RequestId requestId;
	private final RequestStatus requestStatus;
	private final UserData userData;

	public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData)
	{
		this.requestId = requestId;
		this.requestStatus = requestStatus;
		this.userData = userData;
	}

	public RequestId getRequestId()
	{
		return requestId;
	}

	public RequestStatus getRequestStatus()
	{
		return requestStatus;
	}

	public UserData getUserData()
	{
		return userData;
	}

	/** No purchase is made here, so there is no receipt. */
	public Receipt getReceipt()
	{
		return null;
	}
}
