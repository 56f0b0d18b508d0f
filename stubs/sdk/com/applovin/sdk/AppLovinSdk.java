// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin SDK): no ad server is reached, so initialising does nothing; the
// native ad service serves the stand-in's one plain ad.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

public final class AppLovinSdk
{
	private final Context context;

	private AppLovinSdk(Context context)
	{
		this.context = context;
	}

	public static void initializeSdk(Context context)
	{
	}

	public static AppLovinSdk getInstance(Context context)
	{
		return new AppLovinSdk(context);
	}

	public AppLovinNativeAdService getNativeAdService()
	{
		return new AppLovinNativeAdService(context);
	}
}
