// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin SDK): no ad server is reached, so initialising does nothing.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk
{
	public static void initializeSdk(Context context)
	{
	}
}
