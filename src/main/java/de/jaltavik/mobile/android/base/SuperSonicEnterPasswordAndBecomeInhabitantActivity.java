/*
 * Collects a password and an email, sends them as credentials, and after a successful registration
 * spends the SuperSonicButtonEntry received in the "ButtonEntry" extra. Two listener slots on
 * DataManager's chatStateManager are used in sequence. send sets presenceListener.
 * onInhabitantRegistered clears it, sets roomStateListener and sends the credits use. onRegistered
 * clears that slot and closes the screen. Each failure callback clears only its own slot and shows
 * the server's message, leaving the screen open for another try.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SuperSonicEnterPasswordAndBecomeInhabitantActivity extends Activity implements EventDispatcher.PresenceListener, EventDispatcher.RoomStateListener
{
	private final static String		TAG				= SuperSonicEnterPasswordAndBecomeInhabitantActivity.class.getName();
	
	private EditText passwordField;
	private EditText emailField;
	
	/**
	 * Entry chosen on the free credits screen; it is only sent once the inhabitant registration
	 * has succeeded.
	 */
	private SuperSonicButtonEntry	buttonEntry;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.become_inhabitant_by_supersonic);
		
		this.passwordField = (EditText) findViewById(R.id.select_payment_password_editText);
		this.emailField = (EditText) findViewById(R.id.select_payment_email_editText);

		this.buttonEntry = getIntent().getParcelableExtra("ButtonEntry");
	}
	
	@Override
	protected void onResume()
	{
		DataManager.getInstance().setCurrentActivity(this);
		
		// Logs out when the connection is gone, otherwise redirects to payment while invites are
		// open; the backdrop is refreshed on every resume.
		if (ConnectionService.getConnection().isDisconnected()) DataManager.getInstance().logout();
		else if (DataManager.getInstance().hasOpenInvites()) DataManager.getInstance().showPaymentActivity(this);

		((LinearLayout) findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(this.getResources(), this));

		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		MainApplication application = (MainApplication) getApplication();
		application.trackScreen("SuperSonicEnterPasswordAndBecomeInhabitantActivity");
		
		super.onStart();
	}
	
	public void send(View v)
	{
		// Both fields are trimmed, but only the password is checked: it needs at least 4
		// characters, so "abc" shows invalid_password while "abcd" is sent.
		String password = this.passwordField.getText().toString().trim();
		String email = this.emailField.getText().toString().trim();
		
		if (password.length() < 4)
		{
			Toast.makeText(this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
		}
		else
		{		
			// The listener is set before sending so that the presence callback for this request
			// reaches this screen.
			DataManager.getInstance().chatStateManager.presenceListener = this;
			ConnectionService.getConnection().heartbeat.sendCredentials(password, email);
		}
		
	}

	@Override
	public final void onInhabitantRegistered()
	{
		// Second step of the chain: switches from presence to room-state listening before spending
		// the stored entry, so the result of that use arrives here.
		DataManager.getInstance().chatStateManager.presenceListener = null;
		DataManager.getInstance().chatStateManager.roomStateListener = this;
		ConnectionService.getConnection().heartbeat.sendSuperSonicCreditsUse(this.buttonEntry);
	}

	@Override
	public final void onInhabitantRegistrationFailed(String message)
	{
		// Clearing the slot lets a later send attach again; the screen stays open for a retry.
		DataManager.getInstance().chatStateManager.presenceListener = null;
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public final void onRegistered()
	{
		// Only a successful credits use closes the screen.
		DataManager.getInstance().chatStateManager.roomStateListener = null;
		finish();
	}
	
	@Override
	public final void onRegistrationFailed(String message)
	{
		DataManager.getInstance().chatStateManager.roomStateListener = null;
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cleared only while it still points here, so a listener set by another screen is left in
		// place.
		if (DataManager.getInstance().chatStateManager.roomStateListener == this) DataManager.getInstance().chatStateManager.roomStateListener = null;
		super.onDestroy();
	}
}
