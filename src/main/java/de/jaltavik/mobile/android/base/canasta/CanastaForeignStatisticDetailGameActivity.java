/*
 * Lists the entries of one game played by another player, identified by game type, game id and
 * user name from a CanastaForeignStatisticHeaderData extra. onCreate binds the list to the
 * client's shared gameEntries, empties it, stores itself as client.detailGameActivity and sends
 * packet 370 with those three values. refreshEntries only tells the adapter to redraw that shared
 * list.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.data.CanastaForeignStatisticHeaderData;

public class CanastaForeignStatisticDetailGameActivity extends Activity {
	
	@SuppressWarnings("unused")
	private static final String TAG = CanastaForeignStatisticDetailGameActivity.class.getName();
	private CanastaClient client;
	private ListView gameList;
	private CanastaForeignStatisticHeaderData statisticData;
	private StatisticGameAdapter statisticGameAdapter;

	//***************************************************************************
	// Activity Methods
	//***************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canasta_foreign_statistic_detail_game);

		gameList = (ListView) findViewById(R.id.canasta_foreign_statistic_detail_game_list);
		client = DataManager.getInstance().canastaGame;
		
		statisticData = (CanastaForeignStatisticHeaderData) getIntent().getParcelableExtra("statistic_data");
		
		// Without the extra the screen closes and nothing is requested.
		if (statisticData == null) {
			finish();
			return;
		} else {

			statisticGameAdapter = new StatisticGameAdapter(this, R.layout.canasta_statistic_list_entry, client.gameEntries);
			gameList.setAdapter(statisticGameAdapter);
		}
		
		final int gameTypeId = statisticData.gameTypeId;
		final int gameId = statisticData.gameId;
		final String userName = statisticData.userName;
		try {
			// The lock on client.output keeps the reset, the writes and the send together as one
			// packet; clearing first keeps an earlier game's entries from showing.
			synchronized (client.output) {
				client.gameEntries.clear();
				client.detailGameActivity = this;
				client.outputBuffer.reset();
				client.output.writeInt(gameTypeId);
				client.output.writeInt(gameId);
				client.output.writeUTF(userName);
				client.sendPacket(370);
			}
		} catch (final Exception e) {
			new StringBuilder("sendGetGameEntries: gameTypId(").append(gameTypeId).append("), playerName(").append(userName)
					.append("), gameid(").append(gameId).append(")");
			// A failed send is reported with a short error toast, and the list stays empty.
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
		}
		
		return;
	}
	
	//***************************************************************************
	// Helper
	//***************************************************************************
	
	// Liste updaten
	public final void refreshEntries() {
		
		statisticGameAdapter.notifyDataSetChanged();
	}
}
