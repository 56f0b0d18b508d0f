/*
 * Shows another player's statistics for one game type, passed in as a
 * CanastaForeignStatisticHeaderData extra. onCreate fills the header from that data and binds the
 * list to the client's shared foreignStatistics. It then clears the old figures, stores itself as
 * client.foreignStatisticActivity and sends packet 420 to request the player's figures.
 * updateHeader refreshes the list and writes the summary counts into the two sub-headers. It
 * relies on statisticAdapter and statisticData, which onCreate sets only when the extra is
 * present.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.canasta.data.CanastaForeignStatisticHeaderData;
import de.jaltavik.mobile.android.base.canasta.data.Tournament;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

public class CanastaForeignStatisticActivity extends Activity {
	
	@SuppressWarnings("unused")
	private static final String TAG = CanastaForeignStatisticActivity.class.getName();
	private CanastaClient client;
	private BorderedImageView headerImage;
	private TextView headerName;
	private  TextView headerPoints;
	private  TextView kindText;
	private  TextView subHeader1;
	private  TextView subHeader2;
	private  ListView statisticList;
	private  RelativeLayout headerBackground;
	CanastaForeignStatisticHeaderData statisticData;
	private CanastaStatisticAdapter statisticAdapter;

	//***************************************************************************
	// Activity Methods
	//***************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canasta_foreign_statistic);
		
		headerImage = (BorderedImageView) findViewById(R.id.canasta_foreign_statistic_header_image);
		headerName = (TextView) findViewById(R.id.canasta_foreign_statistic_header_name);
		headerPoints = (TextView) findViewById(R.id.canasta_foreign_statistic_header_points);
		kindText = (TextView) findViewById(R.id.canasta_foreign_statistic_kind);
		subHeader1 = (TextView) findViewById(R.id.canasta_foreign_statistic_sub_header1);
		subHeader2 = (TextView) findViewById(R.id.canasta_foreign_statistic_sub_header2);
		statisticList = (ListView) findViewById(R.id.canasta_foreign_statistic_list);
		headerBackground = (RelativeLayout) findViewById(R.id.canasta_foreign_statistic_header_bgrd);
				
		client = DataManager.getInstance().canastaGame;
		
		// A missing extra ends the screen before any request is sent; the return matters because
		// the code after the if-block reads statisticData.
		statisticData = (CanastaForeignStatisticHeaderData) getIntent().getParcelableExtra("statistic_data");
		
		if (statisticData == null) {
			
			finish();
			return;
			
		} else {
						
			headerName.setText(statisticData.displayName);
			headerPoints.setText(statisticData.points);
			kindText.setText(statisticData.kind);
			
			final User user = DataManager.getInstance().getUserByName(statisticData.userName);
			
			if (user != null) {
				
				// Without a known user the header image is left as laid out.
				user.setFirstImageInView(headerImage, null);
			}
			
			headerBackground.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(CanastaForeignStatisticActivity.this, ReadCardActivity.class);
					
					intent.putExtra("username", statisticData.userName);
					// The user captured in onCreate may be null; a bare User with state 0 is then
					// created, so selectedUser is set in both cases before ReadCardActivity
					// starts.
					if (user == null) {

						final User user = new User(statisticData.userName);
						user.setState(0);
						DataManager.getInstance().selectedUser = user;
						
					} else {
						
						DataManager.getInstance().selectedUser = user;
					}
					
					startActivity(intent);
				}
			});
	
			statisticAdapter = new CanastaStatisticAdapter(this, R.layout.canasta_statistic_list_entry, client.foreignStatistics);
	
			statisticList.setAdapter(statisticAdapter);
		}
		
		final int gameTypeId = statisticData.gameTypeId;
		final String userName = statisticData.userName;
		try {
			new StringBuilder("sendGetForeignStatistik: gameTypId(").append(gameTypeId).append("), name(").append(userName).append(")");
			// Locking client.output keeps the buffer reset, the three writes and sendPacket
			// together as one packet against other code that locks the same object. The list and
			// summary are reset first so the previous player's figures do not show while the reply
			// is pending.
			synchronized (client.output) {
				client.foreignStatistics.clear();
				final Tournament summary = client.foreignStatisticSummary;
				summary.rank = 0;
				summary.capacity = 0;
				summary.groupCount = 0;
				summary.courtCount = 0;
				summary.handicap = 0.0F;
				summary.score = 0;
				client.foreignStatisticActivity = this;
				client.outputBuffer.reset();
				client.output.writeInt(gameTypeId);
				client.output.writeUTF(userName);
				client.output.writeInt(0);
				client.sendPacket(420);
			}
		} catch (final Exception e) {
			new StringBuilder("sendGetForeignStatistik: gameTypId(").append(gameTypeId).append("), name(").append(userName).append(")");
		}
		
		return;
	}
	
	//***************************************************************************
	// Helper
	//***************************************************************************
	
	// Header updaten
	public final void updateHeader() {
		
		statisticAdapter.notifyDataSetChanged();
		final Tournament tournament = client.foreignStatisticSummary;
		
		// Anzahl der Turnierspiele zum Spieltyp suchen
		int tournamentGames = 0;
		// gameTypeIds and tournamentGameCounts are parallel arrays: with ids {3, 5} and counts
		// {10, 20}, game type 5 yields 20. An unmatched id leaves the count at 0.
		for (int i = 0; i < client.gameTypeIds.length; i++) {
			if (client.gameTypeIds[i] == statisticData.gameTypeId) {
				tournamentGames = client.tournamentGameCounts[i];
				break;
			}
		}
		
		// The first sub-header pairs the summary's capacity with that count; the second shows
		// groupCount, courtCount and handicap, all zero right after the reset in onCreate.
		subHeader1.setText(DataManager.getInstance().getContext().getString(R.string.statistic_header_games,
				tournament.capacity, tournamentGames));
		subHeader2.setText(DataManager.getInstance().getContext().getString(R.string.statistic_header2,
				tournament.groupCount, tournament.courtCount, tournament.handicap));
				
		return;
	}
}
