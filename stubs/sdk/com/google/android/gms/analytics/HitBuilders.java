// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders
{
	public static class ScreenViewBuilder
	{
		public Map<String, String> build()
		{
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
