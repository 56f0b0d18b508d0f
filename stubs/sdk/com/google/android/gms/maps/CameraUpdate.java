// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps): a move of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	/** The new target, or null to keep it. */
	private final LatLng target;
	private final float zoomBy;

	CameraUpdate(LatLng target, float zoomBy)
	{
		this.target = target;
		this.zoomBy = zoomBy;
	}

	CameraPosition applyTo(CameraPosition position)
	{
		return new CameraPosition(target != null ? target : position.target, position.zoom + zoomBy);
	}
}
