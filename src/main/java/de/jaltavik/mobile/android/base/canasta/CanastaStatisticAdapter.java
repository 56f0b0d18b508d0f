/*
 * Binds RankingData rows into a four-slot statistic layout and, on a click, opens the game detail
 * screen. The click handler copies the header fields of the hosting
 * CanastaForeignStatisticActivity's statisticData into a new CanastaForeignStatisticHeaderData,
 * sets gameId from the row's group index, and passes it as the "statistic_data" extra. The adapter
 * therefore has to be built with that activity as its context, because the handler casts
 * getContext() to it.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.data.CanastaForeignStatisticHeaderData;
import de.jaltavik.mobile.android.base.canasta.data.RankingData;

import java.util.List;

/**
 * One row per game of a player's statistic: title, the finished mark and up to four players with
 * their points. A click shows that game's entries.
 */
class CanastaStatisticAdapter extends ArrayAdapter<RankingData> {

	private static final String TAG = CanastaStatisticAdapter.class.getName();
	/**
	 * Name and points view ids for each of the four player slots. Players past the fourth in
	 * playerNames are not shown.
	 */
	private static final int[][] entryIds = {
		{R.id.canasta_statisticentry0_name, R.id.canasta_statisticentry0_points},
		{R.id.canasta_statisticentry1_name, R.id.canasta_statisticentry1_points},
		{R.id.canasta_statisticentry2_name, R.id.canasta_statisticentry2_points},
		{R.id.canasta_statisticentry3_name, R.id.canasta_statisticentry3_points}};
	/**
	 * Layout inflated both for new rows and for positions past the end of the list.
	 */
	private final int rowLayout;

	public CanastaStatisticAdapter(Context context, int row, List<RankingData> list) {
		super(context, row, list);
		rowLayout = row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		// Positions past the end of the list get an empty inflated row.
		if (position >= getCount()) {
			return LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
		}
		final RankingData item = getItem(position);
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
		}
		// Set on every bind, so a recycled view gets the current background too.
		view.setBackgroundDrawable(DataManager.getInstance().getRowBackground());
		((TextView) view.findViewById(R.id.canasta_statisticentry_header)).setText(item.title + " - " + item.subtitle);
		((ImageView) view.findViewById(R.id.canasta_statisticentry_rankingImage)).setVisibility(item.finished ? View.VISIBLE : View.INVISIBLE);
		for (int i = 0; i < entryIds.length; i++) {
			// Slots without a player get empty texts, which clears what a recycled row held. With
			// two players, slots 2 and 3 are blanked. Points come from placeList at the same
			// index, so placeList needs at least as many entries as playerNames. The "" + turns
			// the value into text instead of passing an int to setText.
			boolean shown = i < item.playerNames.size();
			((TextView) view.findViewById(entryIds[i][0])).setText(shown ? item.playerNames.get(i) : "");
			((TextView) view.findViewById(entryIds[i][1])).setText(shown ? "" + item.placeList.get(i) : "");
		}
		// Replaced on every bind so a recycled view opens the game of its current item.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CanastaForeignStatisticHeaderData header = ((CanastaForeignStatisticActivity) getContext()).statisticData;
				// A fresh header is built, so the activity's own statisticData keeps its gameId.
				CanastaForeignStatisticHeaderData data = new CanastaForeignStatisticHeaderData(header.kind, header.gameTypeId);
				data.displayName = header.displayName;
				data.points = header.points;
				data.userName = header.userName;
				data.gameId = item.getGroupIndex();
				Intent intent = new Intent(getContext(), CanastaForeignStatisticDetailGameActivity.class);
				intent.putExtra("statistic_data", data);
				getContext().startActivity(intent);
			}
		});
		return view;
	}
}
