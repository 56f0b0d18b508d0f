// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android).
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** configResId: the tracker's XML configuration, which only the analytics service reads. */
	public Tracker newTracker(int configResId)
	{
		return new Tracker();
	}
}
