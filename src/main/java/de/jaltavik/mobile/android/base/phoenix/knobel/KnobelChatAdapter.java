package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.Table;

import java.util.List;

/**
 * Shows chat lines as Seat entries, placed by seat, each with a button to toggle ignoring the
 * sender.
 */
class KnobelChatAdapter extends ArrayAdapter<KnobelGameManager.Seat> implements android.view.View.OnClickListener {
	/**
	 * The name of the class.
	 */
	@SuppressWarnings("unused")
	private static final String	TAG	= KnobelChatAdapter.class.getName();

	/**
	 * The layout resource for a list entry.
	 */
	private final int			layoutId;

	/**
	 * Create the adapter.
	 */
	public KnobelChatAdapter(Context context, int layout, List<KnobelGameManager.Seat> texts) {
		super(context, layout, texts);

		layoutId = layout;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A position beyond the item count gets an empty row freshly inflated from the layout.
		if (position >= getCount()) {
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		} else {
			final KnobelGameManager.Seat seat = getItem(position);

			// reuse a given view, or inflate a new one from the xml
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

			}

			final ImageButton ignoreButton = (ImageButton) view.findViewById(R.id.knobel_chatmessage_ignore_button);
			// The button is hidden when the seat has no player. Its tag carries the Table that
			// onClick reads.
			ignoreButton.setVisibility((seat.player == null) ? View.GONE : View.VISIBLE);
			ignoreButton.setOnClickListener(this);
			ignoreButton.setTag(seat.player);

			// customize the template view
			final TextView name = (TextView) view.findViewById(R.id.knobel_chatmessage_text);
			// Seat 1 is aligned left and seat 3 right; all other seats are centered.
			name.setText(seat.name);
			// set the gravity of the text to move one side to the left and the other side
			// to the right
			name.setGravity(seat.seatId == 1 ? Gravity.START : seat.seatId == 3 ? Gravity.END : Gravity.CENTER);
			
			final LinearLayout bubble = (LinearLayout)view.findViewById(R.id.knobel_chatmessage_bubble);
			// Only width and height carry over to the new params, so alignment rules from a
			// recycled row do not pile up.
			final android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(bubble.getLayoutParams());
			if (seat.seatId == 1) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (seat.seatId == 3) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			bubble.setLayoutParams(params);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// triggered when button is pressed
		final Table player = (Table) v.getTag();
		if (player != null) {
			final DataManager mm = DataManager.getInstance();
			// Ignore status is toggled by the table title, then the list is redrawn.
			mm.toggleIgnoreStatus(player.title);
			notifyDataSetChanged();
		}
	}

}
