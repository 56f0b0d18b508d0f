// Stand-in for com.amazon.geo.mapsv2.AmazonMapOptions (Amazon Maps API v2): the getters that pvt/MapOptionsPrimitive
// reads; null means "the map's default".
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;

public final class AmazonMapOptions
{
	/**
	 * Lacking the SDK's setters such as camera(), each getter here stays null except getMapType,
	 * always 1.
	 */
	private CameraPosition camera;
	private int mapType = 1;
	private Boolean compassEnabled, rotateGesturesEnabled, scrollGesturesEnabled, tiltGesturesEnabled,
			useViewLifecycleInFragment, zOrderOnTop, zoomControlsEnabled, zoomGesturesEnabled;

	public CameraPosition getCamera()
	{
		return camera;
	}

	public int getMapType()
	{
		return mapType;
	}

	public Boolean getCompassEnabled()
	{
		return compassEnabled;
	}

	public Boolean getRotateGesturesEnabled()
	{
		return rotateGesturesEnabled;
	}

	public Boolean getScrollGesturesEnabled()
	{
		return scrollGesturesEnabled;
	}

	public Boolean getTiltGesturesEnabled()
	{
		return tiltGesturesEnabled;
	}

	public Boolean getUseViewLifecycleInFragment()
	{
		return useViewLifecycleInFragment;
	}

	public Boolean getZOrderOnTop()
	{
		return zOrderOnTop;
	}

	public Boolean getZoomControlsEnabled()
	{
		return zoomControlsEnabled;
	}

	public Boolean getZoomGesturesEnabled()
	{
		return zoomGesturesEnabled;
	}
}
