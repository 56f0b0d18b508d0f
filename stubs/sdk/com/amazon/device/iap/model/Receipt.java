// Stand-in for com.amazon.device.iap.model.Receipt (Amazon In-App Purchasing v2): the proof of one purchase.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt
{
	private final String receiptId;
	private final String sku;

	public Receipt(String receiptId, String sku)
	{
		this.receiptId = receiptId;
		this.sku = sku;
	}

	public String getReceiptId()
	{
		return receiptId;
	}

	public String getSku()
	{
		return sku;
	}

	public JSONObject toJSON()
	{
		try
		{
			// Writes only receiptId and sku, whereas the SDK's receipt JSON also carries
			// productType and purchaseDate.
			return new JSONObject().put("receiptId", receiptId).put("sku", sku);
		}
		catch (JSONException e)
		{
			return new JSONObject();
		}
	}

	@Override
	public String toString()
	{
		return toJSON().toString();
	}
}
