// Stand-in for com.google.android.gms.location.places.ui.PlacePicker (Google Play services places). The picker is
// whatever answers the intent built here; it returns the picked place in the extras "latitude", "longitude" (double),
// "name" and "address" (String) of its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker
{
	public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

	public static class IntentBuilder
	{
		public Intent build(Activity activity)
		{
			return new Intent(ACTION_PICK_PLACE);
		}
	}

	/** The place picked, or null when the result holds none. */
	public static Place getPlace(Context context, Intent intent)
	{
		if (!intent.hasExtra("latitude") || !intent.hasExtra("longitude"))
			return null;
		final LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
		final String name = intent.getStringExtra("name");
		final String address = intent.getStringExtra("address");
		return new Place()
		{
			@Override
			public LatLng getLatLng()
			{
				return latLng;
			}

			@Override
			public CharSequence getName()
			{
				return name;
			}

			@Override
			public CharSequence getAddress()
			{
				return address;
			}
		};
	}
}
