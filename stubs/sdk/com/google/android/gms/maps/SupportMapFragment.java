// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services maps): a support fragment
// showing a plain view instead of map tiles.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}

	/** Hands the map to the callback on the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback)
	{
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("getMapAsync must be called on the main thread.");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onMapReady(map);
			}
		});
	}
}
