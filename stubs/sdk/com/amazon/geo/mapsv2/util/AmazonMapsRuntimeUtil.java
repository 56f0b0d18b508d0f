// Stand-in for com.amazon.geo.mapsv2.util.AmazonMapsRuntimeUtil (Amazon Maps API v2): the stand-in maps are always there.
package com.amazon.geo.mapsv2.util;

import android.content.Context;

public final class AmazonMapsRuntimeUtil
{
	/** 0 = the maps runtime is available. */
	public static int isAmazonMapsRuntimeAvailable(Context context)
	{
		return 0;
	}
}
