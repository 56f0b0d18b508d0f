/*
 * Fills a statistic screen for one user. onCreate draws the header from the parcelled extra, binds
 * the list adapter to a list owned by the game client's message handler, and sends the statistic
 * request with itself as callback. When onStatisticReceived runs, the adapter redraws and the two
 * sub-headers are set from the summary chosen alongside the list. A click on the header opens that
 * user's card screen.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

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
 * Shows a user's statistic: the header comes from the "statistic_data" extra, the list from
 * statistics.otherEntries (the own name's from its seat's own lists), filled after sendGetStatistic
 * calls back.
 */
public class MauMauForeignStatisticActivity extends Activity implements GameServiceClient.StatisticCallback {
	private static final String className = MauMauForeignStatisticActivity.class.getName();
	private BorderedImageView	headerImage;
	private TextView			headerName, headerPoints, kindText, subHeader1Text, subHeader2Text;
	private ListView			statisticList;
	private RelativeLayout		headerBackground;
	private GameServiceClient	statisticsProvider;
	/**
	 * The client's serviceListener, cast to the handler that owns the lists and summaries shown
	 * here.
	 */
	private MauMauMessageHandler statistics;
	private StatisticAdapter	statisticAdapter;
	private MauMauForeignStatisticHeaderData headerData;
	/**
	 * Chosen in onCreate to match the adapter's list; onStatisticReceived reads the sub-header
	 * values from it.
	 */
	private MauMauTableData		summary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maumau_foreign_statistic);
		headerImage = (BorderedImageView)this.findViewById(R.id.maumau_foreign_statistic_header_image);
		headerName = (TextView)this.findViewById(R.id.maumau_foreign_statistic_header_name);
		headerPoints = (TextView)this.findViewById(R.id.maumau_foreign_statistic_header_points);
		kindText = (TextView)this.findViewById(R.id.maumau_foreign_statistic_kind);
		subHeader1Text = (TextView)this.findViewById(R.id.maumau_foreign_statistic_sub_header1);
		subHeader2Text = (TextView)this.findViewById(R.id.maumau_foreign_statistic_sub_header2);
		statisticList = (ListView)this.findViewById(R.id.maumau_foreign_statistic_list);
		headerBackground = (RelativeLayout)this.findViewById(R.id.maumau_foreign_statistic_header_bgrd);
		this.statisticsProvider = DataManager.getInstance().phoenixGameC;
		this.statistics = (MauMauMessageHandler)this.statisticsProvider.serviceListener;
		this.headerData = (MauMauForeignStatisticHeaderData)getIntent().getParcelableExtra("statistic_data");
		// Without the extra there is nothing to show, so the screen closes before any request is
		// sent.
		if (headerData == null) {
			finish();
			return;
		} else {
			headerName.setText(headerData.rankingName);
			headerPoints.setText(headerData.rankingPoints);
			kindText.setText(headerData.kind);
			// Only a user DataManager knows gets a picture in the header; the header stays
			// clickable either way.
			final User user = DataManager.getInstance().getUserByName(headerData.userName);
			if (user != null) {
				user.setFirstImageInView(headerImage, null);
			}
			headerBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					Intent intent = new Intent(MauMauForeignStatisticActivity.this, ReadCardActivity.class);
					intent.putExtra("username", headerData.userName);
					// An unknown name gets a new User with state 0, so selectedUser is never null
					// when the card screen starts.
					if (user == null) {
						User newUser = new User(headerData.userName);
						newUser.setState(0);
						DataManager.getInstance().selectedUser = newUser;
					} else {
						DataManager.getInstance().selectedUser = user;
					}
					startActivity(intent);
				}
			});
			// The adapter uses the handler's list that the request below fills, so a notify after receipt is
			// enough to show new entries: for the own name the own lists at the type's seat index (as the
			// handler finds it in SEAT_ORDER, 0 if not listed), else otherEntries.
			int seat = statistics.SEAT_ORDER.length;
			// Scans SEAT_ORDER from the end down to index 1 for statisticType, with 0 as the
			// fallback. Example: with three entries and the type at index 1, seat goes to 2 (no
			// match), then 1 (match) and stops; with no match it ends at 0.
			while (--seat > 0 && statistics.SEAT_ORDER[seat] != headerData.statisticType) {
			}
			// The name comparison ignores case, so any spelling of the own name selects the own
			// lists.
			boolean own = headerData.userName.equalsIgnoreCase(DataManager.getInstance().ownUsername);
			summary = own ? statistics.ownSeatSummaries[seat] : statistics.otherSummary;
			statisticAdapter = new StatisticAdapter(this, R.layout.maumau_statisticlist_entry, own ? statistics.ownSeatEntries[seat] : statistics.otherEntries);
			statisticList.setAdapter(statisticAdapter);
		}
		// Sent after the adapter is attached, so the callback's notify reaches a list that is
		// already bound.
		statisticsProvider.sendGetStatistic(headerData.statisticType, headerData.userName, this);
	}

	@Override
	public final void onStatisticReceived() {
		// Status message, built but not logged
		new StringBuilder("dataChanged: ").append(statistics.otherEntries.size()).append(" entries in list, ").append(statisticAdapter.getCount())
				.append(" in adapter list.");
		// The adapter already holds the handler's list, so no data is passed in here; it only
		// redraws.
		statisticAdapter.notifyDataSetChanged();
		MauMauTableData data = summary;
		// Both sub-headers read fields of the summary chosen in onCreate: maxBet for the first;
		// round, turn and rate for the second.
		subHeader1Text.setText(DataManager.getInstance().getContext().getString(R.string.statistic_header_games, data.maxBet, 200));
		subHeader2Text.setText(DataManager.getInstance().getContext().getString(R.string.statistic_header2, data.round, data.turn, data.rate));
	}
}
