// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services): the stand-ins of Play
// services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return INSTANCE;
	}

	/** 0 = SUCCESS. */
	public int isGooglePlayServicesAvailable(Context context)
	{
		return 0;
	}
}
