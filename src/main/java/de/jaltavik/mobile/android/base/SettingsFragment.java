/*
 * Shows the user settings page inside the drawer activity and writes each change straight back to
 * DataManager or to the server heartbeat. onAttach requires a MainDrawerActivity host,
 * onCreateView binds every control to one click handler, and onResume fills the controls from the
 * stored flags and settings. Several controls read bits of ownSettingFlags: bit 1 drives the
 * playing and VIP boxes, bit 4 the sound box, bit 8 the dating box, and bits 0x30 the dating mode.
 * Layout visibility depends on isInvisible, isGameApp, the own country code and the app_typ
 * string. onResume also refreshes the sidebar badge and the drawer list on every call.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.Attendee;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SettingsFragment extends Fragment implements View.OnClickListener, MainDrawerActivity.SidebarPage {

	/**
	 * Current user fetched in onResume; the settings are filled only when it is non-null.
	 */
	private User user;
	private static final String TAG = SettingsFragment.class.getName();
	private CheckBox anonymCheckBox;
	private CheckBox chatCheckBox;
	private CheckBox vipCheckBox;
	private CheckBox datingCheckBox;
	private CheckBox hideDialogsCheckBox;

	private Button datingButton;
	private Button distanceButton;
	private CheckBox playingCheckBox;
	private View rootView;
	private RelativeLayout showLocationLayout;
	private CheckBox soundCheckBox;
	private CheckBox soundInGamesCheckBox;
    private CheckBox showLocationCheckBox;
    private MainDrawerActivity drawerActivity;
    private RelativeLayout sideMenuButton;
    private RelativeLayout sideMenuCounter;
    private TextView sideMenuCounterText;

    @Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// A host that is not a MainDrawerActivity fails here with a message naming that host,
			// so drawerActivity is set after every successful attach.
			drawerActivity = (MainDrawerActivity) activity;
			drawerActivity.closeDrawer();
		}
		catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()  + " must be a MainDrawerActivity");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflatter, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflatter.inflate(R.layout.settings, container, false);
		playingCheckBox = (CheckBox) rootView.findViewById(R.id.settings_playing_checkBox);
		playingCheckBox.setOnClickListener(this);
		chatCheckBox = (CheckBox) rootView.findViewById(R.id.settings_chat_checkBox);
		chatCheckBox.setOnClickListener(this);
		this.soundInGamesCheckBox = (CheckBox) rootView.findViewById(R.id.settings_sound_in_games_checkBox);
		this.soundInGamesCheckBox.setOnClickListener(this);
		this.showLocationCheckBox = (CheckBox) rootView.findViewById(R.id.settings_show_location_checkBox);
		this.showLocationCheckBox.setOnClickListener(this);

		distanceButton = (Button) rootView.findViewById(R.id.settings_distance);
        distanceButton.setOnClickListener(this);

		vipCheckBox = (CheckBox) rootView.findViewById(R.id.settings_vip_checkBox);
		vipCheckBox.setOnClickListener(this);

        anonymCheckBox = (CheckBox) rootView.findViewById(R.id.settings_anonym_checkBox);
        anonymCheckBox.setOnClickListener(this);

        soundCheckBox = (CheckBox) rootView.findViewById(R.id.settings_sound_checkBox);
        soundCheckBox.setOnClickListener(this);

        datingCheckBox = (CheckBox) rootView.findViewById(R.id.settings_dating_checkBox);
        datingCheckBox.setOnClickListener(this);

        datingButton = (Button) rootView.findViewById(R.id.settings_dating);
        datingButton.setOnClickListener(this);

		sideMenuButton = (RelativeLayout)rootView.findViewById(R.id.side_menu_button);
		sideMenuButton.setOnClickListener(this);
		sideMenuCounter = (RelativeLayout)rootView.findViewById(R.id.side_menu_counter);
		sideMenuCounterText = (TextView)rootView.findViewById(R.id.side_menu_counter_text);

		hideDialogsCheckBox = (CheckBox) rootView.findViewById(R.id.settings_hide_dialogs_automatic_checkBox);
		hideDialogsCheckBox.setOnClickListener(this);

		showLocationLayout = (RelativeLayout) rootView.findViewById(R.id.settings_showLocationLayout);

		return rootView;
	}

	@Override
	public void onClick(View view) {

		if (view == playingCheckBox)
		{
			// Stores the playing flag and then saves the visiting card of the user found by
			// ownUsername.
			DataManager.getInstance().setMarkGuestAsVip(playingCheckBox.isChecked());
			DataManager.getInstance().saveVisitingCard(DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername));
		}
		else if (view == chatCheckBox)
		{
			DataManager dataManager = DataManager.getInstance();
			// The checkbox value is stored in chatJoinLeaveLog and kept in enabled in one
			// assignment before saving.
			boolean enabled = dataManager.chatJoinLeaveLog = chatCheckBox.isChecked();
			dataManager.saveSettings();

			if (!enabled) {

				// drop the messages of type 100 that are already in the chat
				for (int index = 0; index < dataManager.partyRoom.listeners.size(); index++) {
					Attendee message = dataManager.partyRoom.listeners.get(index);
					if (message.count == 100) {
						new StringBuilder("removed message with text (").append(message.url).append(")");
						dataManager.partyRoom.listeners.remove(index);
						index--;
					}
				}
			}
		}
		else if (view == soundInGamesCheckBox) {

            DataManager dataManager = DataManager.getInstance();
            dataManager.soundInGames = soundInGamesCheckBox.isChecked();
            dataManager.saveSettings();
        }
		else if (view == hideDialogsCheckBox)
		{
			DataManager dataManager = DataManager.getInstance();
			dataManager.hideDialogAutomatic = hideDialogsCheckBox.isChecked();
			dataManager.saveSettings();
		}
		else if (view == showLocationCheckBox)
		{
			DataManager.getInstance().setCountryMatchEnabled(showLocationCheckBox.isChecked());
		}
		else if (view == soundCheckBox)
		{
			DataManager.getInstance().setStealthFlag(soundCheckBox.isChecked());
		}
		else if (view == vipCheckBox)
		{
			DataManager.getInstance().setMarkGuestAsVip(vipCheckBox.isChecked());
		}
		else if (view == anonymCheckBox)
		{
			// The anonymous state is sent through the heartbeat rather than stored locally.
			ConnectionService.getConnection().heartbeat.sendToggle(anonymCheckBox.isChecked());
		}
		else if (view == datingCheckBox)
		{
			DataManager dataManager = DataManager.getInstance();
			if (datingCheckBox.isChecked()) {
				// Bit 8 holds the dating switch: flags 0x21 become 0x29 when checked and return to
				// 0x21 when cleared; the full value is then sent.
				dataManager.ownSettingFlags |= 8;
			}
			else {
				dataManager.ownSettingFlags &= ~8;
			}
			ConnectionService.getConnection().heartbeat.sendSetValue(dataManager.ownSettingFlags);
		}
		else if (view == datingButton)
		{
			String[] gamePrefs = getResources().getStringArray(R.array.dating_selector_multi);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setItems(gamePrefs, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which)
				{
					String[] gamePrefs = getResources().getStringArray(R.array.dating_selector_multi);
					// The array is read again inside the listener, and the chosen entry is shown
					// on the button.
					datingButton.setText(getString(R.string.dating_with, gamePrefs[which]));
					// The mode stored is the list index plus one, so the first entry gives mode 1;
					// onResume maps mode back with currentMode - 1.
					DataManager.getInstance().setSenderColorMode(which + 1);
				}
			});

			AlertDialog builder1 = builder.create();
			builder1.show();
		}
		else if (view == distanceButton)
		{
			// Fixed distance choices; each string parses to the int stored in distanceLimit.
			final String[] items = new String[] {"25", "50", "100", "150", "200", "500", "1000", "5000"};

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
					// For the third entry, which is 2, "100" becomes distanceLimit 100, after
					// which distances are recomputed and the button text updated.
					DataManager.getInstance().distanceLimit = Integer.parseInt(items[which].toString());
					new StringBuilder("new distance set to ").append(DataManager.getInstance().distanceLimit);
					DataManager.getInstance().updateDistances();
					distanceButton.setText(getString(R.string.distance_management, "" + DataManager.getInstance().distanceLimit));
				}
			});
			AlertDialog builder1 = builder.create();
			builder1.show();
		}
		else if (view == sideMenuButton) {

			drawerActivity.openDrawer();
		}
	}

	@Override
	public void onResume() {


		DataManager.getInstance().setCurrentActivity(getActivity(), "SettingsActivity");

		// A dropped connection triggers logout and leaves the controls unfilled.
		if (ConnectionService.getConnection().isDisconnected()) {

			DataManager.getInstance().logout();
		}
		else
		{
			// Open invites send the user to the payment activity instead of filling the settings.
			if (DataManager.getInstance().hasOpenInvites()) {

				DataManager.getInstance().showPaymentActivity(getActivity());
			}
			else {

				user = DataManager.getInstance().getCurrentUser();

				if (user != null) {

					LinearLayout mainLayout =  (LinearLayout) rootView.findViewById(R.id.settings_mainLayout);
					mainLayout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), getActivity()));

					distanceButton.setText(getString(R.string.distance_management, "" + DataManager.getInstance().distanceLimit));


					String[] gamePrefs = getResources().getStringArray(R.array.dating_selector_multi);

					// Bits 0x30 hold a mode from 0 to 3; flags 0x2C give (0x20) >> 4 = 2, which
					// shows gamePrefs[1].
					int currentMode = (DataManager.getInstance().ownSettingFlags & 0x30) >> 4;

					// Mode 0 has no list entry, so the dating button is hidden; otherwise it is
					// shown only when isInvisible.
					if (currentMode - 1 >= 0) {

						datingButton.setText(getString(R.string.dating_with, gamePrefs[currentMode - 1]));
						datingButton.setVisibility(DataManager.getInstance().isInvisible() ? View.VISIBLE : View.GONE);
					}
					else {

						datingButton.setVisibility(View.GONE);
					}

					// The playing and VIP boxes both follow bit 1 of ownSettingFlags.
					playingCheckBox.setChecked((DataManager.getInstance().ownSettingFlags & 1) > 0);
					vipCheckBox.setChecked((DataManager.getInstance().ownSettingFlags & 1) > 0);

					TextView textView = (TextView) rootView.findViewById(R.id.settings_vipHeader);
					textView.setText(DataManager.getInstance().isGameApp() ? R.string.enable_playing_status_vip : R.string.enable_vip_status);

					anonymCheckBox.setChecked(DataManager.getInstance().ownPremium);
					soundCheckBox.setChecked((DataManager.getInstance().ownSettingFlags & 4) > 0);
					datingCheckBox.setChecked((DataManager.getInstance().ownSettingFlags & 8) > 0);

					chatCheckBox.setChecked(DataManager.getInstance().chatJoinLeaveLog);
					this.soundInGamesCheckBox.setChecked(DataManager.getInstance().soundInGames);

					hideDialogsCheckBox.setChecked(DataManager.getInstance().hideDialogAutomatic);

					// The location option appears only for a non-empty ownCountryCode other than
					// "DE", compared ignoring case.
					if (DataManager.getInstance().ownCountryCode != null && DataManager.getInstance().ownCountryCode.length() > 0 && (!DataManager.getInstance().ownCountryCode.equalsIgnoreCase("DE"))) {

						showLocationLayout.setVisibility(View.VISIBLE);

						showLocationCheckBox.setChecked(DataManager.getInstance().countryMatchEnabled);
					}
					else {

						showLocationLayout.setVisibility(View.GONE);
					}

					new StringBuilder("user(").append(this.user.name).append(" has getLocationMode:").append(this.user.badgeCount);

					// The playing row is shown only for a game app not in the isInvisible state;
					// the VIP, anonym and dating rows need isInvisible.
					rootView.findViewById(R.id.settings_playingLayout).setVisibility(((!DataManager.getInstance().isInvisible()) && DataManager.getInstance().isGameApp()) ? View.VISIBLE : View.GONE);
					rootView.findViewById(R.id.settings_vipLayout).setVisibility(DataManager.getInstance().isInvisible() ? View.VISIBLE : View.GONE);
					rootView.findViewById(R.id.settings_anonymLayout).setVisibility(DataManager.getInstance().isInvisible() ? View.VISIBLE : View.GONE);
					rootView.findViewById(R.id.settings_datingLayout).setVisibility(DataManager.getInstance().isInvisible() ? View.VISIBLE : View.GONE);
					// Unless app_typ is "eden", ignoring case, this overrides the previous line
					// and hides the dating row; for "eden" it keeps the visibility just set.
					rootView.findViewById(R.id.settings_datingLayout).setVisibility(getString(R.string.app_typ).equalsIgnoreCase("eden") ? rootView.findViewById(R.id.settings_datingLayout).getVisibility() : View.GONE);

					// The same "eden" check can only hide the dating button, never show it.
					datingButton.setVisibility(getString(R.string.app_typ).equalsIgnoreCase("eden") ? datingButton.getVisibility() : View.GONE);
					rootView.findViewById(R.id.settings_chatLayout).setVisibility(getString(R.string.app_typ).equalsIgnoreCase("eden") ? View.VISIBLE : View.GONE);

				}
			}
		}

        // The badge refresh and drawer update run after every resume, whichever branch above was
        // taken.
        this.onSidebarSelected();

		if (drawerActivity != null)
		{
			drawerActivity.closeDrawer();
			// Notifies the drawer's adapter so its list redraws from the current data.
			drawerActivity.drawerAdapter.notifyDataSetChanged();
		}

		super.onResume();
	}

    @Override
    public void onStart() {

        ((MainApplication) getActivity().getApplication()).trackScreen("SettingsActivity");
        super.onStart();
    }


    @Override
	public final void onSidebarSelected() {

		DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
	}
}
