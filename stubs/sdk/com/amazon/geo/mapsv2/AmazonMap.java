// Stand-in for com.amazon.geo.mapsv2.AmazonMap (Amazon Maps API v2): a map without tiles; markers and camera are kept
// in memory.
package com.amazon.geo.mapsv2;

import android.os.Handler;
import android.os.Looper;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AmazonMap
{
	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

	AmazonMap()
	{
	}

	/** There are no tiles to wait for: the callback runs next on the main thread. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onMapLoaded();
			}
		});
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void animateCamera(CameraUpdate update)
	{
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition()
	{
		return cameraPosition;
	}
}
