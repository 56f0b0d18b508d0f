// Stand-in for com.amazon.geo.mapsv2.CameraUpdateFactory (Amazon Maps API v2).
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}
}
