// Stand-in for com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive (Amazon Maps API v2 internals).
package com.amazon.geo.mapsv2.model.internal;

import com.amazon.geo.mapsv2.model.LatLng;

public interface ICameraPositionPrimitive
{
	LatLng getTarget();
	float getZoom();
}
