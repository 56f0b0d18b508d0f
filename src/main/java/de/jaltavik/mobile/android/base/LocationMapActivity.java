package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;

/**
 * Shows a user's location on a Google map. Finishes without showing anything when no user was
 * handed over in DataManager.selectedUser or the map fragment cannot be reached.
 */
public class LocationMapActivity extends FragmentActivity implements OnMapReadyCallback
{
	private static final String TAG = LocationMapActivity.class.getName();
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map);

		// The opener hands the user over in selectedUser: a location sent in a dialog comes on a user
		// of its own, not on the listed user that the "username" extra names.
		this.user = DataManager.getInstance().selectedUser;
		// The map callbacks read this.user without a null check, so they must only be registered
		// on the non-null path.
		if (this.user == null)
		{
			finish();
		}
		else
		{
			try
			{
				final SupportMapFragment fragment = (SupportMapFragment)getSupportFragmentManager()
						.findFragmentById(R.id.map);
				// request the map asynchronously: deliver it now if ready, else queue this callback
				fragment.getMapAsync(this);
			}
			catch (Exception e)
			{
				// Any failure while looking up the fragment, including a wrong cast or a missing
				// view, closes the screen instead of crashing.
				finish();
			}
		}
	}

	/**
	 * Runs once the map object is available. Drawing waits for the loaded callback registered
	 * below, so the marker and camera are applied only to a fully loaded map.
	 */
	@Override
	public final void onMapReady(final GoogleMap googleMap)
	{
		final GoogleMap.OnMapLoadedCallback loadedCallback = new GoogleMap.OnMapLoadedCallback()
		{
			@Override
			public final void onMapLoaded()
			{
				final LatLng userLocation = new LatLng(LocationMapActivity.this.user.latitude,
						LocationMapActivity.this.user.longitude);
				final MarkerOptions markerOptions = new MarkerOptions().position(userLocation)
						.title(LocationMapActivity.this.user.name);
				googleMap.addMarker(markerOptions);
				// The camera moves in two steps: first to the user's position, then, once that
				// animation completes, the second update below is applied.
				final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(userLocation);
				final GoogleMap.CancelableCallback animationCallback = new GoogleMap.CancelableCallback()
				{
					@Override
					public final void onFinish()
					{
						final CameraUpdate zoomUpdate = CameraUpdateFactory.zoomIn();
						googleMap.animateCamera(zoomUpdate);
					}

					@Override
					public final void onCancel()
					{
					}
				};
				googleMap.animateCamera(cameraUpdate, animationCallback);
			}
		};
		googleMap.setOnMapLoadedCallback(loadedCallback);
	}
}
