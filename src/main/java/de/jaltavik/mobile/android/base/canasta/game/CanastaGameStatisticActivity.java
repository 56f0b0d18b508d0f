/*
 * Shows the running game's score lines, one row each, in a full-screen list and closes itself when
 * no game is loaded. Each resume shows the payment screen, then checks the connection and logs out
 * once it is down.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * The scores of the running game, one row per team.
 */
public class CanastaGameStatisticActivity extends Activity {

	private static final String TAG = CanastaGameStatisticActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.canasta_game_statistic);

		CanastaClient client = DataManager.getInstance().canastaGame;
		// Without a client or a game there is nothing to list, so the activity closes before it
		// touches the list view.
		if (client == null || client.game == null) {
			finish();
			return;
		}
		((ListView) findViewById(R.id.canasta_game_statistic_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, client.game.getScoreLines()));
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().showPaymentActivity(this);
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen("CanastaGameStatisticActivity");
		super.onStart();
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes this screen.
	 */
	public void hide(View view) {
		finish();
	}
}
