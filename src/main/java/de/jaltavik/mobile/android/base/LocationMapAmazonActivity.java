package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.SupportMapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;

/**
 * Shows a user's location on an Amazon map.
 */

public class LocationMapAmazonActivity extends FragmentActivity
{
	/**
	 * Shows a user's location on an Amazon map, zoomed to level 9 in a single animation.
	 */
	private static final String TAG = LocationMapAmazonActivity.class
			.getName();
	/** Provides access to the Amazon Map API. */
	private AmazonMap map;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map_amazon);

		// Takes the user the opener handed over.
		final User user = DataManager.getInstance().selectedUser;
		if (user == null)
		{
			// no user
			finish();
		}
		else
		{
			try
			{
				// Access the AmazonMap fragment using the fragment ID.
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map);
				// Access the Amazon Map API through the AmazonMap object.
				map = mapFragment.getMap();
				// The fragment can return no map. The screen is closed then, because there is
				// nothing to draw on.
				if (map != null)
				{
					map.setOnMapLoadedCallback(new AmazonMap.OnMapLoadedCallback()
					{
						@Override
						public final void onMapLoaded()
						{
							// Marks the user's location on the map and zooms in on
							// the marker.
							LatLng userLocation = new LatLng(user.latitude, user.longitude);
							map.addMarker(new MarkerOptions()
									.position(userLocation).title(user.name));

							CameraUpdate update = CameraUpdateFactory
									.newLatLngZoom(userLocation, 9);
							map.animateCamera(update);
						}
					});
				}
				else
				{
					// no Amazon map available
					finish();
				}
			}
			catch (Exception e)
			{
				// Any failure while looking up the fragment closes the screen.
				finish();
			}
		}
	}
}
