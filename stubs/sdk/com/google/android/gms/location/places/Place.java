// Stand-in for com.google.android.gms.location.places.Place (Google Play services places).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place
{
	LatLng getLatLng();
	CharSequence getName();
	CharSequence getAddress();
}
