/*
 * Runs the logon screen: it prefills name and password from the "logonsettings" preferences,
 * checks typed names with the server and sends a logon once the connection is up. Clicking logon,
 * or typing a name while offline, registers this activity as the network listener, clears the
 * DataManager credentials and restarts the connection service. onOnlineChanged then sends either a
 * name check or the logon, chosen by awaitingNameCheck and logonRequested. Server replies come
 * back through the listener callbacks: onLoginNameChecked shows or hides the password field,
 * onLogonSuccess saves the credentials and opens the main drawer activity, and onLogonError offers
 * a password request by email.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnectionThread;

public class LogonActivity extends Activity implements EventDispatcher.OnlineListener, EventDispatcher.ContentListener
{
	private static final String TAG = LogonActivity.class.getName();
	private EditText usernameField;
	private EditText passwordField;
	private EditText emailField;
	private Button requestPasswordButton;
	private TextView passwordHeader;
	/**
	 * Set just before the prefilled name is appended, so the watcher skips that one change.
	 * afterTextChanged resets it to false on every call, so it swallows exactly one change.
	 */
	private boolean suppressNameWatcher = false;
	/**
	 * Tells onOnlineChanged what to send once connected. True sends a name check; false lets a
	 * pending logon go out. The logon button clears it, so a click wins over an earlier name
	 * check.
	 */
	private boolean awaitingNameCheck = false;
	/**
	 * Kept from the launching intent so that onLogonSuccess can also start the main activity in a
	 * new task.
	 */
	private boolean newTask = false;
	private boolean logonRequested = false;
	private RelativeLayout loadingScreen;
	private ProgressBar progressBar;
	private String errorMessage;
	/**
	 * Read from the fields in onOnlineChanged and reused by onLogonSuccess to save the
	 * credentials. Both stay null until the first online event.
	 */
	private String logonName;
	private String logonPassword;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		new StringBuilder("onCreate: finishing ").append((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
				.append(", ").append(getIntent().getExtras() == null).append(", ")
				.append(Integer.toBinaryString(intent.getFlags())).append(", ")
				.append(Integer.toHexString(intent.getFlags()));
		// Finishing inside onCreate goes straight to onDestroy, without onStart or onResume, so
		// the views left unset here are never touched.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.logon);
			DataManager.getInstance().appContext = this;
			this.newTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;

			Button logonButton = (Button) findViewById(R.id.buttonLogon);
			logonButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The field contents are not read here. They are read in onOnlineChanged,
					// after the restarted connection reports online.
					logonRequested = true;
					DataManager.getInstance().chatStateManager.networkListener = LogonActivity.this;
					DataManager.getInstance().setLogonCredentials("", "");
					awaitingNameCheck = false;
					startService(new Intent(LogonActivity.this, ConnectionService.class));
					ConnectionService.getConnection().restart();
				}
			});

			final Resources resource = getResources();
			final String preferedLanguage = resource.getConfiguration().locale.getLanguage();
			DataManager.getInstance().profileLocaleCode = preferedLanguage;
			new StringBuilder("preferedLanguage(").append(preferedLanguage)
					.append(")");

			this.usernameField = (EditText) findViewById(R.id.enterName);
			this.passwordField = (EditText) findViewById(R.id.enterPassword);
			this.passwordHeader = (TextView) findViewById(R.id.enterPassword_header);
			usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus)
					{
						// lose focus on name field -> clear password
						passwordField.setText("");
					}
				}
			});

			TextWatcher nameWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Every edit of the name, including the prefilled one, empties the password
					// field because a stored password belongs to the old name.
					passwordField.setText("");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					if (!suppressNameWatcher)
					{
						final String name = s.toString().trim();
						if (name.length() > 0)
						{
							EdenConnectionThread con = ConnectionService.getConnection();
							// For any status other than 4 or 0, the check goes out at once over
							// the running connection. Otherwise the app connects first, and
							// onOnlineChanged sends the check.
							if (con.status != 4 && con.status != 0)
							{
								ConnectionService.getConnection().heartbeat.checkLogonNameAvailable(name);
							}
							else
							{
								// connect first, the name is checked once online
								DataManager.getInstance().chatStateManager.networkListener = LogonActivity.this;
								DataManager.getInstance().setLogonCredentials("", "");
								awaitingNameCheck = true;
								final Intent intent = new Intent(
										LogonActivity.this, ConnectionService.class);
								startService(intent);
								ConnectionService.getConnection().restart();
							}
						}
					}
					// The flag is reset on every change, suppressed or not.
					suppressNameWatcher = false;
				}
			};
			usernameField.addTextChangedListener(nameWatcher);

			this.requestPasswordButton = (Button) findViewById(R.id.buttonRequestPassword);
			this.emailField = (EditText) findViewById(R.id.enterEmail);
			// The password-by-email controls stay hidden until onLogonError shows them.
			requestPasswordButton.setVisibility(View.GONE);
			emailField.setVisibility(View.GONE);

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout1);
			layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(
					getResources(), this));
			final EventDispatcher dispatcher = DataManager.getInstance().chatStateManager;
			// Guards against a second registration. This listener is removed again in
			// onLogonSuccess and when this activity is destroyed.
			if (!dispatcher.mediaListeners.contains(this))
			{
				dispatcher.mediaListeners.add(this);
			}

			// fill username and password with last logon values
			final DataManager manager = DataManager.getInstance();
			final SharedPreferences preferences = manager.getContext().getSharedPreferences("logonsettings", Context.MODE_PRIVATE);
			// Missing entries default to "", which gives an empty name and a hidden password field
			// below.
			manager.setLogonCredentials(preferences.getString("name", ""), preferences.getString("password", ""));
			new StringBuilder("loaded user name(").append(manager.loginName).append(") & password(").append(manager.loginPassword).append(")");
			// The prefilled name must not start a name check or a connection. The password is set
			// after the name because the name watcher empties the password field. An empty name changes
			// nothing and must not swallow the first typed name.
			suppressNameWatcher = DataManager.getInstance().loginName.length() > 0;
			usernameField.append(DataManager.getInstance().loginName);
			passwordField.setText(DataManager.getInstance().loginPassword);

			// hide password if none was stored for name
			if (DataManager.getInstance().loginPassword.trim().length() == 0)
			{
				this.passwordHeader.setVisibility(View.GONE);
				this.passwordField.setVisibility(View.GONE);
			}

			this.loadingScreen = (RelativeLayout) findViewById(R.id.loadingScreen);
			this.progressBar = (ProgressBar) findViewById(R.id.loadingScreen_progressBar);
			AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
			AppsFlyerLib.sendTracking(getApplicationContext());
		}
	}

	@Override
	protected void onResume()
	{
		DataManager.getInstance().showPaymentActivity(this);

		if (DataManager.getInstance().loggedIn)
		{
			// user already logged in, finish this and start the main activity
			final Intent intent = new Intent(this, MainDrawerActivity.class);
			startActivity(intent);
			// Code keeps running after finish(): the loading screen is still hidden and
			// super.onResume still runs.
			finish();
		}

		// Hides the loading screen that onLogonSuccess may have shown.
		this.loadingScreen.setVisibility(View.GONE);

		super.onResume();
	}

	@Override
	public final void onOnlineChanged(boolean online)
	{
		if (online)
		{
			// Clearing the listener stops later online events from repeating a check or a logon
			// until a click or the name watcher sets it again.
			DataManager.getInstance().chatStateManager.networkListener = null;

			ConnectionService.getConnection().connectRecognized = true;
			// Name and password are taken when the connection comes up, not at click time, so
			// edits made while connecting end up in the logon.
			this.logonName = this.usernameField.getText().toString().trim();
			this.logonPassword = this.passwordField.getText().toString().trim();
			if (this.awaitingNameCheck)
			{
				// sending logon name check
				new StringBuilder("checking logon name avability: ").append(this.logonName).append(" after connection established");
				ConnectionService.getConnection().heartbeat.checkLogonNameAvailable(this.logonName);
			}
			else if (this.logonRequested)
			{
				new StringBuilder("no logon name checking, name is (").append(this.logonName).append(")");
				// Reset so that a later online event sends no second logon.
				this.logonRequested = false;

				// hide soft keyboard
				try
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.usernameField.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(this.passwordField.getWindowToken(), 0);
				}
				catch (Exception e)
				{
					// ignore
				}

				// try to logon
				if (this.logonName.length() > 0)
				{
					new StringBuilder("sending logon with name (").append(this.logonName).append(")");
					ConnectionService.getConnection().heartbeat.sendLogon(this.logonName,
							this.logonPassword, DataManager.getInstance().getAppType(),
							DataManager.getInstance().soundEnabled, 32);
				}
			}
		}
		else
		{
			// show connection problem
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(LogonActivity.this, R.string.no_connection_to_host,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public final void onLogonSuccess()
	{
		// Removing this activity from both dispatcher slots stops further callbacks to it while it
		// finishes.
		DataManager.getInstance().chatStateManager.mediaListeners.remove(this);
		DataManager.getInstance().chatStateManager.networkListener = null;

		// succesfull logon: keep credentials for next logon
		if (this.logonName != null && logonName.length() > 0 && logonPassword != null)
		{
			DataManager.getInstance().setLogonCredentials(this.logonName, this.logonPassword);
			DataManager.getInstance().saveLogonSettings();
		}

		new StringBuilder("LogonActivity: logonSuccess, showing loadingScreen, hiding activity, newTask(").append(this.newTask)
				.append(")");
		this.loadingScreen.setVisibility(View.VISIBLE);

		// go to main activity
		Intent intent = new Intent(this, MainDrawerActivity.class);
		// setFlags replaces all flags, so the new-task case sets both flags together.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (newTask)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.newTask = false;
		}
		startActivity(intent);
		finish();
	}

	@Override
	public final void onLogonError(int reason, String text)
	{
		// Every logon error reveals the email field and button that requestPassword uses.
		requestPasswordButton.setVisibility(View.VISIBLE);
		emailField.setVisibility(View.VISIBLE);

		// Reason 19 opens the main activity and finishes without a toast. The mediaListeners entry
		// is then removed in onDestroy.
		if (reason == 19)
		{
			// get out of here
			final Intent intent = new Intent(this, MainDrawerActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

			final String name = this.usernameField.getText().toString().trim();
			if (name.length() > 0)
			{
				// After other errors, the current name is checked again so that onLoginNameChecked
				// can fix the password field's visibility.
				ConnectionService.getConnection().heartbeat.checkLogonNameAvailable(name);
			}
		}
	}

	@Override
	public final void onLoginNameChecked(String name, int profileType)
	{
		// Indexed by profileType for the debug text. A profileType outside 0 to 5 throws here,
		// before any field changes.
		final String[] profileTypeText = {
				"",
				"Name verf\u00fcgbar", "Passwortfeld immer anzeigen", "Einwohner",
				"Gesch\u00fctzter Gast", "Gast"};
		String nameEdit = this.usernameField.getText().toString().trim();
		new StringBuilder("notifyCheckedLoginName: name=(").append(name).append(") nameEdit=(").append(nameEdit)
				.append("), status=").append(profileType).append(" ").append(profileTypeText[profileType]);
		// Replies for a name other than the one now in the field are ignored (the match is
		// case-insensitive), since typing may have gone on while the check was pending.
		if (nameEdit.equalsIgnoreCase(name))
		{
			// no password for an available name or a guest
			if (profileType == 1
					|| profileType == 5)
			{
				this.passwordHeader.setVisibility(View.GONE);
				this.passwordField.setVisibility(View.GONE);
			}
			else
			{
				// show password field and header
				this.passwordHeader.setVisibility(View.VISIBLE);
				this.passwordField.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			// The platform builds a managed dialog once per id, so errorMessage is read only the
			// first time dialog 1 is shown.
			case 1:
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				builder.setMessage(this.errorMessage);
				dialog = builder.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public void requestPassword(View view)
	{
		final String email = emailField.getText().toString().trim();
		if (email.length() == 0)
		{
			Toast.makeText(this, getString(R.string.error_no_email), Toast.LENGTH_SHORT).show();
		}
		else if (email.length() < 5 || email.indexOf("@") <= 0)
		{
			Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The controls stay hidden until the next logon error shows them again.
			requestPasswordButton.setVisibility(View.GONE);
			emailField.setVisibility(View.GONE);

			ConnectionService.getConnection().heartbeat.requestPasswordByEmail(email);
		}
	}

	@Override
	public void onBackPressed()
	{
		// move to background if "back" is hit
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy()
	{
		// Matches the guarded registration in onCreate.
		DataManager.getInstance().chatStateManager.mediaListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		final MainApplication application = (MainApplication) this.getApplication();
		application.trackScreen("LogonActivity");

		final DataManager manager = DataManager.getInstance();
		// A new loader thread starts on every onStart, so each return to this screen starts
		// another load.
		new Thread(manager.new LoadProfileImages(this)).start();

		super.onStart();
	}
}
