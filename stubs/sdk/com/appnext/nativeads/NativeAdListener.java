// Stand-in for com.appnext.nativeads.NativeAdListener (Appnext SDK): told when a native ad has loaded.
package com.appnext.nativeads;

public abstract class NativeAdListener
{
	public void onAdLoaded(NativeAd nativeAd)
	{
	}
}
