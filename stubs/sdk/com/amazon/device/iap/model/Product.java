// Stand-in for com.amazon.device.iap.model.Product (Amazon In-App Purchasing v2): type only; no product is offered here.
package com.amazon.device.iap.model;

public final class Product
{
	private Product()
	{
	}
}
