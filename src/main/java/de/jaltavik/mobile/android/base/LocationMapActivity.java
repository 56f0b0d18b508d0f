package de.jaltavik.mobile.android.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.internal.c;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c$1;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;

/**
 * Shows a user's location on a Google map. Finishes without showing anything when the "username"
 * extra names no known user or the map fragment cannot be reached.
 */
public class LocationMapActivity extends FragmentActivity implements com.google.android.gms.maps.e
{
	private static final String TAG = LocationMapActivity.class.getName();
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map);

		final String userName = getIntent().getStringExtra("username");
		this.user = DataManager.getInstance().getUserByName(userName);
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
						.a(R.id.map);
				// request the map asynchronously: deliver it now if ready, else queue this callback
				c.b("getMapAsync must be called on the main thread.");
				final SupportMapFragment.b fragmentDelegate = fragment.a;
				if (fragmentDelegate.a != null)
				{
					fragmentDelegate.a.a(this);
				}
				else
				{
					fragmentDelegate.e.add(this);
				}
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
	public final void a(final com.google.android.gms.maps.c googleMap)
	{
		final com.google.android.gms.maps.c.b loadedCallback = new com.google.android.gms.maps.c.b()
		{
			@Override
			public final void a()
			{
				final LatLng userLocation = new LatLng(LocationMapActivity.this.user.latitude,
						LocationMapActivity.this.user.longitude);
				final MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.a = userLocation;
				markerOptions.b = LocationMapActivity.this.user.name;
				googleMap.a(markerOptions);
				// The camera moves in two steps: first to the user's position, then, once that
				// animation completes, the second update below is applied.
				final com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b.a(userLocation);
				final com.google.android.gms.maps.c.a_2 animationCallback = new com.google.android.gms.maps.c.a_2()
				{
					@Override
					public final void a()
					{
						final com.google.android.gms.maps.a_2 zoomUpdate = com.google.android.gms.maps.b.a();
						try
						{
							googleMap.a.b(zoomUpdate.a);
						}
						catch (RemoteException e)
						{
							// The callback signature declares no checked exceptions, so the
							// RemoteException is rethrown wrapped.
							throw new com.google.android.gms.maps.model.d(e);
						}
					}
				};
				try
				{
					googleMap.a.a(cameraUpdate.a, new com.google.android.gms.maps.c.c_2(animationCallback));
				}
				catch (RemoteException e)
				{
					throw new com.google.android.gms.maps.model.d(e);
				}
			}
		};
		try
		{
			googleMap.a.a(new c$1(loadedCallback));
		}
		catch (RemoteException e)
		{
			throw new com.google.android.gms.maps.model.d(e);
		}
	}
}
