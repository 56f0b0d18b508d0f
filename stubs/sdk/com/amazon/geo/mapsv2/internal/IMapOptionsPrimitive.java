// Stand-in for com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive (Amazon Maps API v2 internals, implemented by the
// project's pvt/MapOptionsPrimitive).
package com.amazon.geo.mapsv2.internal;

import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;

public interface IMapOptionsPrimitive
{
	ICameraPositionPrimitive getCamera();
	Boolean getCompassEnabled();
	int getMapType();
	Boolean getRotateGesturesEnabled();
	Boolean getScrollGesturesEnabled();
	Boolean getTiltGesturesEnabled();
	Boolean getUseViewLifecycleInFragment();
	Boolean getZOrderOnTop();
	Boolean getZoomControlsEnabled();
	Boolean getZoomGesturesEnabled();
}
