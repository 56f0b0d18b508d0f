// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK, static API): there is no tracking server here, so
// installs are not reported.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib
{
	public static void setAppsFlyerKey(String devKey)
	{
	}

	public static void sendTracking(Context context)
	{
	}
}
