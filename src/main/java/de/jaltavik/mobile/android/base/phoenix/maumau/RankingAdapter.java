/*
 * Fills ranking rows from MauMauTableData entries. Each row shows the place and name, the rate, an
 * optional credit amount for the top three places and the player's picture. A click opens one of
 * two screens, chosen at click time by the ReadAccess callback. One is a card screen for the named
 * user, after that user is stored in DataManager's selectedUser. The other is a foreign-statistic
 * screen, fed with the header title, the header count and the row's displayed texts. The
 * DataManager singleton supplies the cell background, the amounts, the user lookup and the credit
 * formatting.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

class RankingAdapter extends ArrayAdapter<MauMauTableData> {

	private static final String TAG = RankingAdapter.class.getName();

	/**
	 * Asked on every row click, not when the row is built, so its answer can change while the list
	 * is on screen.
	 */
	public static interface ReadAccess {

		boolean canRead();

	}

	private final int layoutResId;
	/**
	 * When false, the amount text stays invisible on every row.
	 */
	private final boolean showRanking;
	/**
	 * Copied unchanged into the statistic header data, together with headerCount, when a row is
	 * clicked and canRead() returns false.
	 */
	private final String headerTitle;
	private final int headerCount;
	private final ReadAccess readAccess;

	public RankingAdapter(final Context context, final int layoutId, final List<MauMauTableData> dataList, final String headerTitle, final int headerCount, final boolean showRanking, final ReadAccess readAccess) {
		super(context, layoutId, dataList);
		this.layoutResId = layoutId;
		this.readAccess = readAccess;
		this.headerTitle = headerTitle;
		this.headerCount = headerCount;
		this.showRanking = showRanking;
	}

	/**
	 * @see android.widget.ArrayAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Tells the list not to assume that every row is enabled, so it asks isEnabled for each
		// position instead.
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
			// A new row is inflated on every call and the recycled rowView is not reused, so no
			// state from an earlier binding has to be cleared.
			internRowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
			internRowView.setBackgroundDrawable(DataManager.getInstance().getMauMauCellBackground());

			// Name
			final TextView nameText = (TextView) internRowView.findViewById(R.id.maumau_rankingentry_name);
			// The place is one-based: position 2 shows "3. " followed by the name.
			nameText.setText((position + 1) + ". " + tableData.name);

			// Points
			final TextView pointsText = (TextView) internRowView.findViewById(R.id.maumau_rankingentry_points);
			pointsText.setText("\u00F8 " + tableData.rate);

			// Amount
			final TextView amountText = (TextView) internRowView.findViewById(R.id.maumau_rankingentry_amount);
			amountText.setVisibility(View.INVISIBLE);
			// Only the first three positions map to an amount: 0 to maxDialogs, 1 to
			// maxVideoStreams and 2 to maxPlayers. Any later row, or an amount of zero or less,
			// leaves the text invisible.
			if (this.showRanking) {
				int amount = 0;
				if (position == 0) {
					amount = DataManager.getInstance().maxDialogs;
				} else if (position == 1) {
					amount = DataManager.getInstance().maxVideoStreams;
				} else if (position == 2) {
					amount = DataManager.getInstance().maxPlayers;
				} else {
					amount = 0;
				}
				if (amount > 0) {
					amountText.setVisibility(View.VISIBLE);
					amountText.setText(DataManager.getInstance().formatCreditsCr(amount));
				}
			}

			// Image
			final String userName = tableData.name;
			// If DataManager does not know the name, a user is created for it, so the picture can
			// still be put into the row.
			User user = DataManager.getInstance().getUserByName(userName);
			if (user == null) {
				user = DataManager.getInstance().createNewUser2(userName);
			}
			final BorderedImageView imageView = (BorderedImageView) internRowView.findViewById(R.id.maumau_rankingentry_image);
			user.setFirstImageInView(imageView, this);

			internRowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RankingAdapter.this.readAccess.canRead()) {
						final Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
						intent.putExtra("username", tableData.name);
						// Make sure that it is the current state of the user
						final User user = DataManager.getInstance().getUserByName(tableData.name);
						// When the name cannot be found at click time, a new User with state 0 is
						// stored as selectedUser instead.
						if (user == null) {
							final User sysUser = new User(tableData.name);
							sysUser.setState(0);
							DataManager.getInstance().selectedUser = sysUser;
						} else {
							DataManager.getInstance().selectedUser = user;
						}
						parent.getContext().startActivity(intent);
					} else {
						final Intent intent = new Intent(parent.getContext(), MauMauForeignStatisticActivity.class);
						final MauMauForeignStatisticHeaderData data = new MauMauForeignStatisticHeaderData(headerTitle, headerCount);
						// These are the displayed texts, so rankingName carries the place prefix
						// and rankingPoints carries the symbol before the rate.
						data.rankingName = nameText.getText().toString();
						data.rankingPoints = pointsText.getText().toString();
						data.userName = tableData.name;
						intent.putExtra("statistic_data", data);
						parent.getContext().startActivity(intent);
					}
				}
			});
		}

		return internRowView;
	}

}
