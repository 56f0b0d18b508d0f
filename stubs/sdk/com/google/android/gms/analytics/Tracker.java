// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android): there is no analytics service
// here, so hits are logged and dropped.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker
{
	private final Map<String, String> params = new HashMap<String, String>();

	Tracker()
	{
	}

	/** Sets a parameter ("&cd": the screen name) sent with every later hit. */
	public void set(String key, String value)
	{
		params.put(key, value);
	}

	public void send(Map<String, String> hit)
	{
		Map<String, String> sent = new HashMap<String, String>(params);
		sent.putAll(hit);
		Log.v("Tracker", "hit " + sent);
	}
}
