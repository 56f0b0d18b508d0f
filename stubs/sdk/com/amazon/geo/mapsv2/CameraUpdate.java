// Stand-in for com.amazon.geo.mapsv2.CameraUpdate (Amazon Maps API v2): a new target and zoom for the camera.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;

public final class CameraUpdate
{
	final CameraPosition position;

	CameraUpdate(CameraPosition position)
	{
		this.position = position;
	}
}
