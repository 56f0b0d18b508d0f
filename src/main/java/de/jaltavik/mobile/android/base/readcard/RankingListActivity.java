/*
 * Shows the profile's dialogs list for the user named by the "username" intent extra, using
 * RankingEntryAdapter rows. The screen closes at once if the user or the list is missing. Each
 * resume registers the screen with DataManager, handles a lost connection or open invites, and
 * redraws the background.
 */
package de.jaltavik.mobile.android.base.readcard;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Option;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * Die Bestenliste - auf Wunsch kann diese angezeigt werden.
 */
public class RankingListActivity extends ListActivity {
	private static final String className = RankingListActivity.class.getName();

	private User profile;

	/** Create der Activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_list);

		Intent intent = getIntent();
		String username = intent.getStringExtra("username");

		// The name comes straight from the intent extra, so a missing extra passes null to the
		// lookup.
		profile = DataManager.getInstance().getUserByName(username);

		if (profile == null || profile.dialogs == null) {
			// Kein Benutzer oder keine Liste vorhanden.
			finish();

		} else {
			// The adapter wraps the profile's own list object, not a copy made here.
			ArrayAdapter<Option> adapter = new RankingEntryAdapter(this, R.layout.rankinglist_entry, profile.dialogs);
			setListAdapter(adapter);
		}

	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		// Only one branch runs: a lost connection logs out and skips the invite check, and invites
		// lead to the payment screen only while connected.
		if (ConnectionService.getConnection().isDisconnected()) {

			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {

			DataManager.getInstance().showPaymentActivity((Context) this);
		}

		// The background drawable is set again on every resume, not once in onCreate.
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));

		super.onResume();
	}

	@Override
	public void onStart() {
		((MainApplication) getApplication()).trackScreen("RankingListActivity");
		super.onStart();
	}
}
