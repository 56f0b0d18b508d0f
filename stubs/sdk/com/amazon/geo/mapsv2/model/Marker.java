// Stand-in for com.amazon.geo.mapsv2.model.Marker (Amazon Maps API v2): a marker kept in memory.
package com.amazon.geo.mapsv2.model;

public final class Marker
{
	private final LatLng position;
	private final String title;

	public Marker(MarkerOptions options)
	{
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public String getTitle()
	{
		return title;
	}
}
