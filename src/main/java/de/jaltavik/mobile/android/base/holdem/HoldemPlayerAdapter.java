/*
 * Builds the rows of a tournament's player list from TableInfo entries, each showing the name, the
 * seat count and the player's first image. Tapping a row opens that player's card in
 * ReadCardActivity, handing the player over through DataManager.selectedUser plus a username
 * extra. Players missing from DataManager are created on demand, by a different path for rendering
 * than for clicks.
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
import de.jaltavik.mobile.android.base.holdem.model.TableInfo;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

public class HoldemPlayerAdapter extends ArrayAdapter<TableInfo> {

	/**
	 * logTag
	 */
	private static final String logTag = HoldemPlayerAdapter.class.getName();

	/**
	 * layoutId
	 */
	private final int layoutId;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param layoutId
	 * @param objects
	 */
	public HoldemPlayerAdapter(Context context, int layoutId,
			List<TableInfo> objects) {
		super(context, layoutId, objects);
		this.layoutId = layoutId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView check isEnabled for each position instead of treating
		// every row as enabled.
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
		// A position beyond the list size gets an empty row from the same layout instead of
		// failing in getItem.
		if (position >= this.getCount())
		{
			return LayoutInflater.from(parent.getContext()).inflate(
					this.layoutId, parent, false);
		}

		final TableInfo table = this.getItem(position);

		// A new row is inflated on every call, so each row gets its own listener bound to its own
		// table entry.
		View theView = LayoutInflater.from(parent.getContext()).inflate(
				this.layoutId, parent, false);

		theView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent readCardIntent = new Intent(parent.getContext(), ReadCardActivity.class);
				readCardIntent.putExtra("username", table.name);
				User user = DataManager.getInstance().getUserByName(table.name);
				if (user == null)
				{
					user = new User(table.name);
					user.setState(0);
					DataManager.getInstance().selectedUser = user;
				}
				else
				{						
					DataManager.getInstance().selectedUser = user;
				}
				// When the own account is not invisible, this extra asks ReadCardActivity to
				// disable its write button; the value equals the key.
				if (!DataManager.getInstance().isInvisible())
					readCardIntent.putExtra("disable_write_button",
							"disable_write_button");
				parent.getContext().startActivity(readCardIntent);
			}
		});

		// name
		final TextView nameView = (TextView) theView.findViewById(R.id.holdem_rankingentry_name);
		nameView.setText(table.name);
		// Ignored players are shown in opaque red, entries whose buyIn equals 7 in grey, and all
		// others in white.
		nameView.setTextColor(DataManager.getInstance().isIgnored(table.name) ? 0xFFFF0000 : (table.buyIn == 7 ? 0xFF888888 : 0xFFFFFFFF));

		// place
		TextView anyView = (TextView) theView.findViewById(R.id.holdem_rankingentry_points);
		// Concatenating with an empty string turns the int into text; TextView.setText(int) would
		// treat a bare int as a resource id.
		anyView.setText(table.seats + "");

		// Image
		User user = DataManager.getInstance().getUserByName(table.name);
		if (user == null)
			user = DataManager.getInstance().createNewUser2(table.name);
		user.setFirstImageInView((BorderedImageView)(theView.findViewById(R.id.holdem_rankingentry_image)), this);

		return theView;
	}
}
