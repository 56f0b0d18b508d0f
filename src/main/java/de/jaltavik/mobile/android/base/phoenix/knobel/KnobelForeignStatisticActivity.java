package de.jaltavik.mobile.android.base.phoenix.knobel;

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
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

/**
 * The foreign player statistic.
 */

public class KnobelForeignStatisticActivity extends Activity implements GameServiceClient.StatisticCallback {
	/**
	 * The name of the class.
	 */
	@SuppressWarnings("unused")
	private static final String	TAG	= KnobelForeignStatisticActivity.class.getName();

	/**
	 * The interface to the server.
	 */
	private GameServiceClient		gameManager;
	/**
	 * The game's service listener, cast so that the statistic list and score sheet can be
	 * read from it; the list adapter is bound to that same list.
	 */
	private KnobelServerMessageHandler statistics;

	/**
	 * The view showing details about the player whose statistic is shown.
	 */
	private BorderedImageView		headerImage;
	private TextView				nameView;
	private TextView				pointsView;
	private TextView				kindView;
	private TextView				subHeader1View;
	private TextView				subHeader2View;
	private ListView				listView;
	private RelativeLayout			headerBackground;
	private KnobelForeignStatisticHeaderData headerData;
	private StatisticAdapter		adapter;
	private KnobelScoreSheet		statistic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knobel_foreign_statistic);

		headerImage = (BorderedImageView) findViewById(R.id.knobel_foreign_statistic_header_image);
		nameView = (TextView) findViewById(R.id.knobel_foreign_statistic_header_name);
		pointsView = (TextView) findViewById(R.id.knobel_foreign_statistic_header_points);
		kindView = (TextView) findViewById(R.id.knobel_foreign_statistic_kind);
		subHeader1View = (TextView) findViewById(R.id.knobel_foreign_statistic_sub_header1);
		subHeader2View = (TextView) findViewById(R.id.knobel_foreign_statistic_sub_header2);
		listView = (ListView) findViewById(R.id.knobel_foreign_statistic_list);
		headerBackground = (RelativeLayout) findViewById(R.id.knobel_foreign_statistic_header_bgrd);

		gameManager = DataManager.getInstance().phoenixGameA;
		// This cast throws ClassCastException if the listener of phoenixGameA is not a
		// KnobelServerMessageHandler.
		statistics = (KnobelServerMessageHandler) gameManager.serviceListener;

		// get the data to display
		headerData = (KnobelForeignStatisticHeaderData) getIntent().getParcelableExtra("statistic_data");
		// Without the parcelable extra there is nothing to show or request, so the activity closes
		// before the request below is sent.
		if (headerData == null) {
			finish();
			return;
		} else {
			// show the information
			nameView.setText(headerData.name);
			pointsView.setText(headerData.points);
			kindView.setText(headerData.kind);

			// The player may be unknown on this device; the header image is only filled when a
			// User is found.
			final User user = DataManager.getInstance().getUserByName(headerData.userName);
			if (user != null) {
				user.setFirstImageInView(headerImage, null);
			}

			headerBackground.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// start a readcard activity
					final Intent intent = new Intent(KnobelForeignStatisticActivity.this, ReadCardActivity.class);
					intent.putExtra("username", headerData.userName);

					// For a player not known locally, a new User with state 0 becomes the selected
					// user, so the card screen always has one to work with.
					if (user == null) {
						// set this user as selected user
						final User newUser = new User(headerData.userName);
						newUser.setState(0);
						DataManager.getInstance().selectedUser = newUser;
					} else {
						DataManager.getInstance().selectedUser = user;
					}

					startActivity(intent);					
				}});
			
			// The adapter wraps the handler's own list, so once the handler fills it,
			// notifyDataSetChanged in onStatisticReceived is enough to show the rows: for the own name
			// the own slot of the type (as the handler finds it in rankingTypes, 0 if not listed), else
			// the foreign list.
			int slot = statistics.rankingTypes.length;
			while (--slot > 0 && statistics.rankingTypes[slot] != headerData.statisticId) {
			}
			boolean own = headerData.userName.equalsIgnoreCase(DataManager.getInstance().ownUsername);
			statistic = own ? statistics.ownStatistics[slot] : statistics.foreignStatistic;
			adapter = new StatisticAdapter(this, R.layout.knobel_statisticlist_entry, own ? statistics.ownStatisticLists[slot] : statistics.foreignStatisticList);
			listView.setAdapter(adapter);
		}
		
		// The reply comes back through onStatisticReceived, because this activity is passed as the
		// callback.
		gameManager.sendGetStatistic(headerData.statisticId, headerData.userName, this);
	}


	@Override
	public void onStatisticReceived() {
		new StringBuilder("dataChanged: ").append(statistics.foreignStatisticList.size()).append(" entries in list, ").append(adapter.getCount()).append(" in adapter list.");
		adapter.notifyDataSetChanged();

		// get the header texts for the score statistic
		subHeader1View.setText(DataManager.getInstance().getContext().getString(R.string.statistic_header_games, statistic.games, 200));
		// Takes the text starting two characters after the "ø" marker in points: "120 ø 3.5" gives
		// index 4 + 2 = 6, so "3.5". Without the marker, indexOf gives -1 and the text starts at
		// index 1.
		subHeader2View.setText(DataManager.getInstance().getContext().getString(R.string.statistic_header2, statistic.losses, statistic.wins, headerData.points.substring(headerData.points
				.indexOf("ø") + 2)));
	}

}
