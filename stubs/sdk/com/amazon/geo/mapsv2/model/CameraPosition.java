// Stand-in for com.amazon.geo.mapsv2.model.CameraPosition (Amazon Maps API v2): where the map looks.
package com.amazon.geo.mapsv2.model;

public final class CameraPosition
{
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
