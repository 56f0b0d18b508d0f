// Stand-in for com.applovin.adview.AppLovinInterstitialAd (AppLovin SDK): no full screen ad is ever loaded.
package com.applovin.adview;

import android.content.Context;

public final class AppLovinInterstitialAd
{
	public static boolean isAdReadyToDisplay(Context context)
	{
		return false;
	}
}
