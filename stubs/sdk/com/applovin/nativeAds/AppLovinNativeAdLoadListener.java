// Stand-in for com.applovin.nativeAds.AppLovinNativeAdLoadListener (AppLovin SDK): told when native ads have loaded.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener
{
	void onNativeAdsLoaded(List<AppLovinNativeAd> ads);
}
