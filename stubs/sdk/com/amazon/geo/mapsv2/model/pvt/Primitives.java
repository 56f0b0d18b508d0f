// Stand-in for com.amazon.geo.mapsv2.model.pvt.Primitives (Amazon Maps API v2 internals): read-only views of model objects.
package com.amazon.geo.mapsv2.model.pvt;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;

public final class Primitives
{
	public static ICameraPositionPrimitive create(final CameraPosition camera)
	{
		if (camera == null)
			return null;
		return new ICameraPositionPrimitive()
		{
			@Override
			public LatLng getTarget()
			{
				return camera.target;
			}

			@Override
			public float getZoom()
			{
				return camera.zoom;
			}
		};
	}
}
