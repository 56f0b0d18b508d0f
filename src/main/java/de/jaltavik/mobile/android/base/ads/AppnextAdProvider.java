package de.jaltavik.mobile.android.base.ads;

import android.content.Context;

/**
 * Native ads of Appnext. The Appnext SDK here delivers no native ads, so no row gets one.
 */
public class AppnextAdProvider implements AdProvider
{
	public AppnextAdProvider(Context context)
	{
	}

	@Override
	public AdItem getAd(int position)
	{
		return null;
	}
}
