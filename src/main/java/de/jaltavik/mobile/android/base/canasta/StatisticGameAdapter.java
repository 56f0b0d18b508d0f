/*
 * Binds one Standing per row into the statistic layout, using only the first player slot. The
 * header shows the rank with a dot, for example "2.", and the ranking image is visible only for
 * rank 1.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.data.Standing;

import java.util.List;

/**
 * One row per player of one game: place, name and points, in the statistic row layout.
 */
class StatisticGameAdapter extends ArrayAdapter<Standing> {

	private static final String TAG = StatisticGameAdapter.class.getName();
	private final int rowLayout;

	public StatisticGameAdapter(Context context, int row, List<Standing> list) {
		super(context, row, list);
		rowLayout = row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Positions past the end of the list get an empty inflated row.
		if (position >= getCount()) {
			return LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
		}
		Standing item = getItem(position);
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
		}
		// Set on every bind so recycled views match.
		view.setBackgroundDrawable(DataManager.getInstance().getRowBackground());
		((TextView) view.findViewById(R.id.canasta_statisticentry_header)).setText(item.getRank() + ".");
		// INVISIBLE keeps the image's space, so rows stay aligned whether or not it shows.
		view.findViewById(R.id.canasta_statisticentry_rankingImage).setVisibility(item.getRank() == 1 ? View.VISIBLE : View.INVISIBLE);
		((TextView) view.findViewById(R.id.canasta_statisticentry0_name)).setText(item.getLabel());
		((TextView) view.findViewById(R.id.canasta_statisticentry0_points)).setText("" + item.getPoints());
		return view;
	}
}
