// Stand-in for com.amazon.geo.mapsv2.model.MarkerOptions (Amazon Maps API v2).
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions
{
	LatLng position;
	String title;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}
}
