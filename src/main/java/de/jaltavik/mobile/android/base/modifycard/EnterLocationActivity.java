/*
 * Shows the user's current locality and lets them choose whether to share their position. onStart
 * reverse-geocodes the last known network fix and then asks for live updates from the network or
 * GPS provider. Each fix passes through updateLocation, which stores the locality text and country
 * code in the own profile. onPause stops the updates and, depending on the checkbox, either sends
 * the new position with a heartbeat and saves the card, or records that sharing is off. badgeCount
 * carries this choice: 2 means on, 3 means off, and 0 means never chosen.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.List;
import java.util.Locale;

public class EnterLocationActivity extends Activity {
	
	static final String TAG = EnterLocationActivity.class.getName();
	
	private CheckBox useLocationBox;
	
	private TextView locationText;
	
	private LocationManager locationManager;
	/**
	 * The listener is created once, on the first onStart, and the same instance is passed to
	 * removeUpdates in onPause.
	 */
	private LocationListener locationListener;
	
	/**
	 * The profile's locality text as it was at onStart; onPause compares it with the current text
	 * to detect a new locality.
	 */
	private String savedLocation;

	private User profile;
	
	ProgressBar progressBar;
	
	/**
	 * The last fix that the geocoder resolved to an address; it stays null until one succeeds, and
	 * onPause will not share a position while it is null.
	 */
	private Location currentLocation;
	
	/**
	 * Set by show() so that onPause stores the position even when the locality text did not
	 * change.
	 */
	private boolean forceUpdate;
	
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		
		setContentView(R.layout.enter_location);
		
		profile = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
		
		if (profile == null) {
			
			finish();
			
		} else {
			
			progressBar = (ProgressBar)findViewById(R.id.enter_location_progressBar);
			locationText = (TextView) findViewById(R.id.enter_location_text);
			useLocationBox = (CheckBox) findViewById(R.id.enter_location_checkBox);
			
			forceUpdate = false;
		}
	}

	
	@Override
	protected void onResume() {
		
		DataManager.getInstance().setCurrentActivity(this);
		
		if (ConnectionService.getConnection().isDisconnected()) {
			
			DataManager.getInstance().logout();
			
		} else if (DataManager.getInstance().hasOpenInvites()) {
			
			DataManager.getInstance().showPaymentActivity(this);
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		
		// The checkbox is restored from the profile on every resume; only badgeCount 2 shows it as
		// checked.
		useLocationBox.setChecked(profile.badgeCount == 2);
		
		super.onResume();
	}

	
	protected void onStart() {

		((MainApplication) getApplication()).trackScreen("EnterLocationActivity");
		
		savedLocation = profile.getStatusText();
		locationText.setText(profile.getStatusText());
					
		// The guard keeps a single listener across restarts, so removeUpdates in onPause always
		// gets the listener that was registered.
		if (locationManager == null) {
			
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			locationListener = new LocationListener() {
					
					public final void onLocationChanged(Location location) {
						updateLocation(location);
					}
					
					
					public final void onStatusChanged(String provider, int status, Bundle extras) {
					}
					
					
					public final void onProviderEnabled(String provider) {
						
						progressBar.setVisibility(View.INVISIBLE);
					}
					
					
					public final void onProviderDisabled(String provider) {
						
						progressBar.setVisibility(View.INVISIBLE);
						
						Toast.makeText(EnterLocationActivity.this, R.string.no_location_service_enabled, Toast.LENGTH_LONG).show();
					}
			};
		};
		
		// try last known location of the network provider
		Location location = null;
		
		// A cached network fix fills in the locality at once, without waiting for the first live
		// update.
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			updateLocation(location);
			
			DataManager.getInstance().lastLocation = location;
		}
	
		// request location update which has to arrive until onPause each seconds
		{
			String provider = null;
			
			// The network provider is preferred to GPS. When neither is listed, no updates are
			// requested and the progress bar stays hidden.
			if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}
			
			if (provider != null) {
				
				// Updates come at most every 1000 ms and after at least 1 metre of movement; the
				// progress bar runs until a fix is geocoded or the provider state changes.
				locationManager.requestLocationUpdates(provider, 1000L, 1, locationListener);
				
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		super.onStart();
	}
	
	
	@Override
	protected void onPause() {
		
		// Updates stop before anything is saved, so no late callback can change the profile during
		// the save.
		locationManager.removeUpdates(locationListener);

		if (useLocationBox.isChecked()) {
		
			// The position is shared only when the locality changed or sharing was forced, a fix
			// exists, and the locality text is non-empty.
			if ((!savedLocation.equalsIgnoreCase(profile.getStatusText()) || forceUpdate) && 
					(currentLocation != null) &&
					(profile.getStatusText() != null) &&
					(profile.getStatusText().length() > 0)) {

				// store new currentLocation
				
				profile.badgeCount = 2;
			
				double lat = currentLocation != null ? currentLocation.getLatitude() : 0;
				double lon = currentLocation != null ? currentLocation.getLongitude() : 0;
				
				// DataManager keeps radians while the heartbeat gets degrees. For example, a
				// latitude of 45 degrees is stored as about 0.785.
				DataManager.getInstance().latitude = currentLocation != null ? (lat*Math.PI/180) : 0;
				DataManager.getInstance().longitude = currentLocation != null ? (lon*Math.PI/180) : 0;
				
				ConnectionService.getConnection().heartbeat.setMobileLocation(true, lat, lon, profile.getCountryCode(), profile.getStatusText());
				DataManager.getInstance().saveVisitingCard(profile);
				
				DataManager.getInstance().updateDistances();
			}
			
		} else if (profile.badgeCount != 3){
			
			profile.badgeCount = 3;
			
			// With no fix, zeros are sent in place of coordinates.
			double lat = currentLocation != null ? currentLocation.getLatitude() : 0;
			double lon = currentLocation != null ? currentLocation.getLongitude() : 0;
			
			DataManager.getInstance().latitude = currentLocation != null ? (lat*Math.PI/180) : 0;
			DataManager.getInstance().longitude = currentLocation != null ? (lon*Math.PI/180) : 0;
			
			ConnectionService.getConnection().heartbeat.setMobileLocation(false, lat, lon, profile.getCountryCode(), profile.getStatusText());
			DataManager.getInstance().saveVisitingCard(profile);

			DataManager.getInstance().updateDistances();
		}
		
		super.onPause();
	}
	
	
	/**
	 * Reverse-geocodes one fix into a single address. It updates the shown text and profile only
	 * when an address comes back, and it records the fix as DataManager's lastLocation in both
	 * cases. Any exception, such as a geocoder failure, leaves everything unchanged.
	 */
	void updateLocation(Location location) {
		
		try {
			List<android.location.Address> addresses;
			
			Geocoder coder = new Geocoder(EnterLocationActivity.this, Locale.getDefault());
			addresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			
			if (addresses.size() > 0) {
				
				String countryCode = addresses.get(0).getCountryCode();
				String levelText =  addresses.get(0).getLocality();
				
				currentLocation = location;
				
				profile.setStatusText(levelText);
				profile.setCountryCode(countryCode);
				locationText.setText(profile.getStatusText());
				
				progressBar.setVisibility(View.INVISIBLE);
				
				// A profile that never chose a sharing state (0) gets the box ticked automatically
				// once a locality is found.
				if (profile.badgeCount == 0) {
					useLocationBox.setChecked(true);
				}
			}
			
			DataManager.getInstance().lastLocation = location;
			
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Ticking the box forces onPause to store the position, and unticking clears the flag again.
	 */
	public void show(@SuppressWarnings("UNUSED_PARAMETER") View view) {
		
		forceUpdate = useLocationBox.isChecked();
	}
}
