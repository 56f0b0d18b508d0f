// Stand-in for com.applovin.nativeAds.AppLovinNativeAdPrecacheListener (AppLovin SDK): told when a native ad's images
// are kept in local files.
package com.applovin.nativeAds;

public interface AppLovinNativeAdPrecacheListener
{
	void onNativeAdImagesPrecached(AppLovinNativeAd ad);
}
