/*
 * Binds statistic rows from MauMauTableData. Each row has a header with the title and the game
 * count taken from maxBet, a marker shown only for finished entries, and four player slots. Each
 * slot pairs a name from playerNames with a value from playerIds. A row passed in by the list is
 * reused, so each view that differs between entries has to be set again on every bind. Both
 * vectors must hold at least four elements, and slots 2 and 3 collapse when their name is empty.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.List;

class StatisticAdapter extends ArrayAdapter<MauMauTableData> {

	private static final String TAG = StatisticAdapter.class.getName();

	private final int layoutResId;

	public StatisticAdapter(final Context context, final int layoutId, final List<MauMauTableData> dataList) {
		super(context, layoutId, dataList);
		this.layoutResId = layoutId;
	}

	/**
	 * @see android.widget.ArrayAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, final View rowView, final ViewGroup parent) {
		View internRowView = rowView;

		if (position >= getCount()) {
			// Row beyond the data: plain layout without content
			internRowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
		} else {
			// Load the data
			final MauMauTableData tableData = getItem(position);
			// A recycled row keeps its earlier texts and visibilities until they are overwritten
			// below.
			if (rowView == null) {
				internRowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
			}
			internRowView.setBackgroundDrawable(DataManager.getInstance().getMauMauCellBackground());

			// Header
			final TextView headerText = (TextView) internRowView.findViewById(R.id.maumau_statisticentry_header);
			// Example: title T and maxBet 5 give "T, " followed by the games string, then ": 5".
			headerText.setText(tableData.title + ", " + parent.getContext().getString(R.string.games) + ": " + tableData.maxBet);

			// Ranking icon
			final ImageView rankingImage = (ImageView) internRowView.findViewById(R.id.maumau_statisticentry_rankingImage);
			rankingImage.setVisibility(tableData.finished ? View.VISIBLE : View.INVISIBLE);

			// Players
			final TextView player0Name = (TextView) internRowView.findViewById(R.id.maumau_statisticentry0_name);
			// Concatenating with an empty string turns a null element into the text "null" instead
			// of failing.
			player0Name.setText(tableData.playerNames.elementAt(0) + "");
			final TextView player0Points = (TextView) internRowView.findViewById(R.id.maumau_statisticentry0_points);
			player0Points.setText(tableData.playerIds.elementAt(0) + "");

			final TextView player1Name = (TextView) internRowView.findViewById(R.id.maumau_statisticentry1_name);
			player1Name.setText(tableData.playerNames.elementAt(1) + "");
			final TextView player1Points = (TextView) internRowView.findViewById(R.id.maumau_statisticentry1_points);
			// Slot 1 shows its value only when its name is non-empty, but its views are never
			// hidden, so an empty slot leaves a blank line. Its name must not be null, because
			// length() is called on it.
			player1Points.setText((tableData.playerNames.elementAt(1).length() > 0 ? tableData.playerIds.elementAt(1) : "") + "");

			final TextView player2Name = (TextView) internRowView.findViewById(R.id.maumau_statisticentry2_name);
			player2Name.setText(tableData.playerNames.elementAt(2));
			final TextView player2Points = (TextView) internRowView.findViewById(R.id.maumau_statisticentry2_points);
			player2Points.setText((tableData.playerNames.elementAt(2).length() > 0 ? tableData.playerIds.elementAt(2) : "") + "");
			// Slots 2 and 3 use GONE, which frees their space. The other branch sets VISIBLE
			// again, so a recycled row that hid them shows them when a name is present.
			if (tableData.playerNames.elementAt(2).length() > 0) {
				player2Name.setVisibility(View.VISIBLE);
				player2Points.setVisibility(View.VISIBLE);
			} else {
				player2Name.setVisibility(View.GONE);
				player2Points.setVisibility(View.GONE);
			}

			final TextView player3Name = (TextView) internRowView.findViewById(R.id.maumau_statisticentry3_name);
			player3Name.setText(tableData.playerNames.elementAt(3));
			final TextView player3Points = (TextView) internRowView.findViewById(R.id.maumau_statisticentry3_points);
			// Slot 3 follows the same rule as slot 2, and its name must also be non-null.
			player3Points.setText((tableData.playerNames.elementAt(3).length() > 0 ? tableData.playerIds.elementAt(3) : "") + "");
			if (tableData.playerNames.elementAt(3).length() > 0) {
				player3Name.setVisibility(View.VISIBLE);
				player3Points.setVisibility(View.VISIBLE);
			} else {
				player3Name.setVisibility(View.GONE);
				player3Points.setVisibility(View.GONE);
			}
		}

		return internRowView;
	}

}
