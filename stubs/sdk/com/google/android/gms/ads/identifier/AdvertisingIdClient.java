// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Google Play services): there is no
// advertising id on this device.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient
{
	public static final class Info
	{
		private final String id;

		Info(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException
	{
		throw new IOException("no advertising id on this device");
	}
}
