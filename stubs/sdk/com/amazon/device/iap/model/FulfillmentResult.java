// Stand-in for com.amazon.device.iap.model.FulfillmentResult (Amazon In-App Purchasing v2).
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
	FULFILLED
}
