// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): a full screen ad that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	/** No ad server answers here: the ad is never loaded. */
	public void loadAd(AdRequest request)
	{
	}

	public boolean isLoaded()
	{
		return false;
	}

	/** Shows the ad if it is loaded. */
	public void show()
	{
	}
}
