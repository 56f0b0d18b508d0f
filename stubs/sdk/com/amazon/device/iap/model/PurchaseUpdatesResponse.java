// Stand-in for com.amazon.device.iap.model.PurchaseUpdatesResponse (Amazon In-App Purchasing v2): answers without receipts.
package com.amazon.device.iap.model;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseUpdatesResponse
{
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestId requestId;
	private final RequestStatus requestStatus;
	private final UserData userData;

	public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, UserData userData)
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

	public List<Receipt> getReceipts()
	{
		return new ArrayList<Receipt>();
	}

	/**
	 * Always false here; the real response tells whether more receipts remain.
	 */
	public boolean hasMore()
	{
		return false;
	}
}
