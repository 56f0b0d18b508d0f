package de.jaltavik.mobile.android.base.ads;

import android.content.Context;

/**
 * Native ads of AppLovin. The AppLovin SDK here delivers no native ads, so no row gets one.
 */
public class AppLovinAdProvider implements AdProvider
{
	public AppLovinAdProvider(Context context)
	{
	}

	@Override
	public AdItem getAd(int position)
	{
		return null;
	}
}
