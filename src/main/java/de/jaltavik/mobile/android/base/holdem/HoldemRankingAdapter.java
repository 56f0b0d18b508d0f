/*
 * Builds ranking rows from TableSetting entries, each with its rank number, its maxBet value and
 * the player's image, plus a credit amount on the top three rows of ranking type 1. A WriteChecker
 * supplied by the creator decides on each tap where the row leads. It opens either the player's
 * card in ReadCardActivity, or HoldemForeignStatisticActivity with a header copied from the row's
 * own texts. The kind name and ranking type given to the constructor travel with that header, so
 * the statistics screen requests the same ranking kind.
 */
package de.jaltavik.mobile.android.base.holdem;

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
import de.jaltavik.mobile.android.base.holdem.model.TableSetting;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

public class HoldemRankingAdapter extends ArrayAdapter<TableSetting> {

	/**
	 * logTag
	 */
	private static final String logTag = HoldemRankingAdapter.class.getName();

	/**
	 * layoutId
	 */
	private final int layoutId;
	
	/**
	 * kindName
	 */
	private final String kindName;
	
	/**
	 * rankingType
	 */
	private final int rankingType;

	/**
	 * The checker is asked at click time, not at render time, so its answer can change while the
	 * rows are on screen.
	 */
	private final WriteChecker checker;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param layoutId
	 * @param objects
	 * @param kindName
	 * @param rankingType
	 */
	public HoldemRankingAdapter(Context context, int layoutId,
			List<TableSetting> objects, String kindName, int rankingType, WriteChecker checker) {
		super(context, layoutId, objects);
		this.layoutId = layoutId;
		this.kindName = kindName;
		this.rankingType = rankingType;
		this.checker = checker;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		// A position beyond the list size returns an empty row of the same layout.
		if (position >= this.getCount())
		{
			return LayoutInflater.from(parent.getContext()).inflate(
					this.layoutId, parent, false);
		}

		final TableSetting setting = this.getItem(position);

		View theView = LayoutInflater.from(parent.getContext()).inflate(
				this.layoutId, parent, false);

		final TextView nameView = (TextView) theView
				.findViewById(R.id.holdem_rankingentry_name);
		// name
		nameView.setText((position + 1) + ". " + setting.name);

        final TextView pointsView = (TextView) theView
				.findViewById(R.id.holdem_rankingentry_points);
		// points
		pointsView.setText(setting.maxBet + "");

		int amount = 0;
		TextView amountView = (TextView) theView
				.findViewById(R.id.holdem_rankingentry_amount);
		// The amount is hidden by default and shown only when a positive value is found, so rows
		// of other ranking types keep the space but show nothing.
		amountView.setVisibility(View.INVISIBLE);
		// amount*
		if (this.rankingType == 1) {
			if (position == 0) {
				amount = DataManager.getInstance().maxDialogs;
			} else if (position == 1) {
				amount = DataManager.getInstance().maxVideoStreams;
			} else if (position == 2) {
				amount = DataManager.getInstance().maxPlayers;
			}

			if(amount > 0) {
				amountView.setVisibility(View.VISIBLE);
				amountView.setText(DataManager.getInstance().formatCreditsCr(amount));
			}
		}

		// Image
		User user = DataManager.getInstance().getUserByName(setting.name);
		if (user == null)
			user = DataManager.getInstance().createNewUser2(setting.name);
		user.setFirstImageInView(
				(BorderedImageView) theView.findViewById(R.id.holdem_rankingentry_image), this);

		theView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// When writing is allowed, the row opens the player's card, and an unknown player
				// is stored as a fresh User with state 0.
				if (checker.canWrite()) {
					Intent readCardIntent = new Intent(parent.getContext(), ReadCardActivity.class);
					readCardIntent.putExtra("username", setting.name);
					User user = DataManager.getInstance().getUserByName(setting.name);
					if (user == null)
					{
						user = new User(setting.name);
						user.setState(0);
						DataManager.getInstance().selectedUser = user;
					}
					else
					{						
						DataManager.getInstance().selectedUser = user;
					}
					parent.getContext().startActivity(readCardIntent);
				} else {
					Intent statIntent = new Intent(parent.getContext(), HoldemForeignStatisticActivity.class);
					HoldemForeignStatisticHeaderData data = new HoldemForeignStatisticHeaderData(HoldemRankingAdapter.this.kindName, HoldemRankingAdapter.this.rankingType);
					// Name and points are copied from the rendered views, so the statistics header
					// shows exactly the text of this row, including the rank prefix.
					data.nameText = nameView.getText().toString();
					data.pointsText = pointsView.getText().toString();
					data.userName = setting.name;
					
					statIntent.putExtra("statistic_data", data);
					parent.getContext().startActivity(statIntent);
			
				}
			}
		});

		return theView;
	}

	/**
	 * The adapter's creator implements this to tell whether a tap should open the player's card
	 * rather than the statistics.
	 */
	public interface WriteChecker {
		boolean canWrite();
	}
}
