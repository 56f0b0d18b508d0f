// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps): a map without tiles; markers and
// camera are kept in memory, camera animations finish at once.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	public interface CancelableCallback
	{
		void onFinish();
		void onCancel();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

	GoogleMap()
	{
	}

	/** There are no tiles to wait for: the callback runs next on the main thread. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback)
	{
		handler.post(new Runnable()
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
		cameraPosition = update.applyTo(cameraPosition);
	}

	public void animateCamera(CameraUpdate update, final CancelableCallback callback)
	{
		animateCamera(update);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onFinish();
			}
		});
	}

	public CameraPosition getCameraPosition()
	{
		return cameraPosition;
	}
}
