// Stand-in for com.amazon.device.iap.model.RequestId (Amazon In-App Purchasing v2).
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId
{
	private final String id = UUID.randomUUID().toString();

	@Override
	public String toString()
	{
		return id;
	}
}
