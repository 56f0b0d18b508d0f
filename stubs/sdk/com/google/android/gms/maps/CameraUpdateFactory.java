// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLng(LatLng latLng)
	{
		return new CameraUpdate(latLng, 0);
	}

	public static CameraUpdate zoomIn()
	{
		return new CameraUpdate(null, 1);
	}
}
