// Stand-in for com.amazon.device.iap.model.ProductDataResponse (Amazon In-App Purchasing v2): answers without products.
package com.amazon.device.iap.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProductDataResponse
{
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus requestStatus;

	public ProductDataResponse(RequestStatus requestStatus)
	{
		this.requestStatus = requestStatus;
	}

	public RequestStatus getRequestStatus()
	{
		return requestStatus;
	}

	/**
	 * Always empty here; the real response lists skus the store lacks.
	 */
	public Set<String> getUnavailableSkus()
	{
		return new HashSet<String>();
	}

	public Map<String, Product> getProductData()
	{
		return new HashMap<String, Product>();
	}
}
