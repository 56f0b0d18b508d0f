/*
 * Binds game tables into list rows and opens the matching detail screen when a row is clicked.
 * Each row stores its Table as the view tag, and the click listener reads it back to pick the
 * screen. Binding first resets the mobile markers and the automatic icon, then takes one of two
 * layouts. Scored tables show three tournament text lines and hide the player grid. Other tables
 * fill up to four player slots from the players vector and mark empty seats, up to
 * getPlayerCount(), as free places.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.Table;

import java.util.List;

class TableListAdapter extends ArrayAdapter<Table> {

	private static final String TAG = TableListAdapter.class.getName();

	private final int layoutResId;

	public TableListAdapter(final Context context, final int layoutId, final List<Table> dataList) {
		super(context, layoutId, dataList);
		this.layoutResId = layoutId;
	}

	/**
	 * @see android.widget.ArrayAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// All rows count as enabled, which matches the clickable and focusable rows set up below.
		return true;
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
			final Table table = getItem(position);
			// A recycled row is rebound in place, which is why the markers and icons that depend
			// on state are reset before the branches below.
			if (rowView == null) {
				internRowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
			}

			// Store the table in the row
			internRowView.setTag(table);
			// Mark the row as clickable and set a click listener
			internRowView.setClickable(true);
			internRowView.setFocusable(true);
			// Row background
			internRowView.setBackgroundDrawable(DataManager.getInstance().getMauMauCellBackground());

			// Open the table to play
			internRowView.setOnClickListener(new View.OnClickListener() {

				/**
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				@Override
				public void onClick(final View v) {
					final Table table1 = (Table) v.getTag();
					// Finished tables open the automatic-table screen with no extras. Only the
					// open-table screen receives the table id, under the key "tableid".
					if (table1.finished) {
						final Intent intent = new Intent(getContext(), MauMauDetailAutomaticTableActivity.class);
						getContext().startActivity(intent);
					} else {
						final Intent intent = new Intent(getContext(), MauMauDetailTableActivity.class);
						intent.putExtra("tableid", table1.tableId);
						getContext().startActivity(intent);
					}
				}
			});

			// Kind
			final LinearLayout kindLayout = (LinearLayout) internRowView.findViewById(R.id.maumautable_kind);
			kindLayout.setVisibility(View.VISIBLE);
			// A positive rate selects the red kind icon, and zero or a negative rate selects the
			// grey one.
			if (table.rate > 0) {
				kindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentred01);
			} else {
				kindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentgrey01);
			}

			// Tournament
			final ImageView tournamentSymbol = (ImageView) internRowView.findViewById(R.id.maumautable_tournament_symbol);
			// Automatic
			final ImageView automaticSymbol = (ImageView) internRowView.findViewById(R.id.maumautable_automatic_symbol);
			// Pictures
			final ImageView player1Image = (ImageView) internRowView.findViewById(R.id.maumautable_player1_image);
			final ImageView player2Image = (ImageView) internRowView.findViewById(R.id.maumautable_player2_image);
			final ImageView player3Image = (ImageView) internRowView.findViewById(R.id.maumautable_player3_image);
			final ImageView player4Image = (ImageView) internRowView.findViewById(R.id.maumautable_player4_image);
			// Names
			final TextView name1 = (TextView) internRowView.findViewById(R.id.maumautable_name1);
			final TextView name2 = (TextView) internRowView.findViewById(R.id.maumautable_name2);
			final TextView name3 = (TextView) internRowView.findViewById(R.id.maumautable_name3);
			final TextView name4 = (TextView) internRowView.findViewById(R.id.maumautable_name4);
			// Rankings
			final ImageView ranking1 = (ImageView) internRowView.findViewById(R.id.maumautable_ranking1);
			final ImageView ranking2 = (ImageView) internRowView.findViewById(R.id.maumautable_ranking2);
			final ImageView ranking3 = (ImageView) internRowView.findViewById(R.id.maumautable_ranking3);
			final ImageView ranking4 = (ImageView) internRowView.findViewById(R.id.maumautable_ranking4);
			// Mobiles
			final ImageView mobile1 = (ImageView) internRowView.findViewById(R.id.maumautable_mobile1);
			final ImageView mobile2 = (ImageView) internRowView.findViewById(R.id.maumautable_mobile2);
			final ImageView mobile3 = (ImageView) internRowView.findViewById(R.id.maumautable_mobile3);
			final ImageView mobile4 = (ImageView) internRowView.findViewById(R.id.maumautable_mobile4);
			// Prize
			final TextView prizeHeader = (TextView) internRowView.findViewById(R.id.maumautable_prize_header);
			final TextView prize = (TextView) internRowView.findViewById(R.id.maumautable_prize);
			// Tournament
			final TextView tournamentName1 = (TextView) internRowView.findViewById(R.id.maumautable_tournament_name1);
			final TextView tournamentName2 = (TextView) internRowView.findViewById(R.id.maumautable_tournament_name2);
			final TextView tournamentName3 = (TextView) internRowView.findViewById(R.id.maumautable_tournament_name3);
			// View
			final LinearLayout tableLayout = (LinearLayout) internRowView.findViewById(R.id.maumautable_table_layout);
			final LinearLayout row1Layout = (LinearLayout) internRowView.findViewById(R.id.maumautable_table_row1_layout);
			final LinearLayout player2Layout = (LinearLayout) internRowView.findViewById(R.id.maumautable_table_player2_layout);
			final LinearLayout player4Layout = (LinearLayout) internRowView.findViewById(R.id.maumautable_table_player4_layout);
			final LinearLayout tournamentLayout = (LinearLayout) internRowView.findViewById(R.id.maumautable_tournament_layout);
			final LinearLayout kindRow0Layout = (LinearLayout) internRowView.findViewById(R.id.maumautable_table_kind_row0_layout);
			final LinearLayout kindRow1Layout = (LinearLayout) internRowView.findViewById(R.id.maumautable_table_kind_row1_layout);

			// With a positive rate, the prize shows the rate as credits and the header shows
			// getDescription(false). Otherwise both become INVISIBLE rather than GONE, so the row
			// keeps their space.
			if (table.rate > 0) {
				prize.setText(DataManager.getInstance().formatCreditsCr(table.rate));
				prizeHeader.setText((table.getDescription(false)));
				prizeHeader.setVisibility(View.VISIBLE);
				prize.setVisibility(View.VISIBLE);
			} else {
				prizeHeader.setVisibility(View.INVISIBLE);
				prize.setVisibility(View.INVISIBLE);
			}
			// Initialize mobiles, values are set later
			mobile1.setVisibility(View.GONE);
			mobile2.setVisibility(View.GONE);
			mobile3.setVisibility(View.GONE);
			mobile4.setVisibility(View.GONE);
			// Initialize automatic
			automaticSymbol.setVisibility(View.GONE);
			// Scored tables replace the player grid with three text lines. They are built from
			// getTitleText, getNumberText and getScoreText, and the last line adds the first
			// jackpot value formatted as credits.
			if (table.isScored) {
				tableLayout.setVisibility(View.GONE); // Name table is not shown
				kindRow0Layout.setVisibility(View.GONE); // Icons in the top right are not shown, automatic icon aren't shown too
				kindRow1Layout.setVisibility(View.GONE); // There aren't more rows
				tournamentLayout.setVisibility(View.VISIBLE); // Show the tournament text
				tournamentSymbol.setVisibility(View.VISIBLE);
				player1Image.setVisibility(View.GONE);
				player2Image.setVisibility(View.GONE);
				player3Image.setVisibility(View.GONE);
				player4Image.setVisibility(View.GONE);
				tournamentName1.setText(parent.getContext().getString(R.string.tournament_start, table.getTitleText()));
				tournamentName2.setText(parent.getContext().getString(R.string.tournament_users, table.getNumberText()));
				tournamentName3.setText(parent.getContext().getString(R.string.tournament_first_player_win, table.getScoreText()) + ", " + parent.getContext().getString(R.string.jackpot) + ": "
						+ DataManager.getInstance().formatCredits(DataManager.getInstance().phoenixGameA.knobelJackpots[0]));
			} else {
				// Other tables start from a one-seat layout. The second row and slots 2 to 4 are
				// hidden here, then shown again below as neededPlayers requires.
				tableLayout.setVisibility(View.VISIBLE); // Name table is shown
				// Icons in the top right are not shown if an automatic table,
				// but automatic table show an automatic icon placed in the top right (at the same place)
				if (table.finished) {
					automaticSymbol.setVisibility(View.VISIBLE);
					kindRow0Layout.setVisibility(View.GONE);
				} else {
					kindRow0Layout.setVisibility(View.VISIBLE);
				}
				row1Layout.setVisibility(View.GONE);
				kindRow1Layout.setVisibility(View.GONE);
				player2Layout.setVisibility(View.GONE);
				player4Layout.setVisibility(View.GONE);
				tournamentLayout.setVisibility(View.GONE);
				tournamentSymbol.setVisibility(View.GONE);
				player1Image.setVisibility(View.VISIBLE);
				player2Image.setVisibility(View.GONE);
				player3Image.setVisibility(View.GONE);
				player4Image.setVisibility(View.GONE);
				name1.setVisibility(View.VISIBLE);
				name2.setVisibility(View.GONE);
				name3.setVisibility(View.GONE);
				name4.setVisibility(View.GONE);

				// maxPlayers counts the entries in players, which are the filled seats, while
				// neededPlayers is the seat count from getPlayerCount(). Seats between the two are
				// drawn as free places.
				final int maxPlayers = table.players.size();
				final int neededPlayers = table.getPlayerCount();

				// Slot 1 is read without a size check, so a table that is not scored must hold at
				// least one player entry, or elementAt throws.
				Table tableData = table.players.elementAt(0);
				name1.setText(tableData.title);
				name1.setTextColor(tableData.getTextColor());
				// A non-zero prize shows the entry's crown icon, and zero shows the play icon.
				if (tableData.prize != 0) {
					ranking1.setBackgroundResource(tableData.getCrownIcon());
				} else {
					ranking1.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				}
				// The mobile marker appears only when the entry has an owner and that owner is
				// online.
				if ((tableData.owner != null) && tableData.owner.online) {
					mobile1.setVisibility(View.VISIBLE);
				}

				// The slots nest: slot 3 is checked only when neededPlayers exceeds 2, and slot 4
				// only when it exceeds 3. Example: neededPlayers 3 with two entries fills slots 1
				// and 2, shows slot 3 as a yellow free place, makes the second row visible and
				// leaves slot 4 hidden.
				if (neededPlayers > 1) {
					player2Layout.setVisibility(View.VISIBLE);
					player2Image.setVisibility(View.VISIBLE);
					name2.setVisibility(View.VISIBLE);
					if (maxPlayers > 1) {
						tableData = table.players.elementAt(1);
						name2.setText(tableData.title);
						name2.setTextColor(tableData.getTextColor());
						// A filled seat gets the first player image. A free seat gets the second
						// image and loses its ranking icon.
						player2Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
						if (tableData.prize != 0) {
							ranking2.setBackgroundResource(tableData.getCrownIcon());
						} else {
							ranking2.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
						}
						if ((tableData.owner != null) && tableData.owner.online) {
							mobile2.setVisibility(View.VISIBLE);
						}
					} else {
						name2.setText(R.string.free_place);
						name2.setTextColor(Color.YELLOW);
						player2Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
						ranking2.setBackgroundDrawable(null);
					}
					if (neededPlayers > 2) {
						// The second row and its kind column appear only for tables with three or
						// more seats.
						row1Layout.setVisibility(View.VISIBLE);
						kindRow1Layout.setVisibility(View.VISIBLE);
						player3Image.setVisibility(View.VISIBLE);
						name3.setVisibility(View.VISIBLE);
						if (maxPlayers > 2) {
							tableData = table.players.elementAt(2);
							name3.setText(tableData.title);
							name3.setTextColor(tableData.getTextColor());
							player3Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
							if (tableData.prize != 0) {
								ranking3.setBackgroundResource(tableData.getCrownIcon());
							} else {
								ranking3.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
							}
							if ((tableData.owner != null) && tableData.owner.online) {
								mobile3.setVisibility(View.VISIBLE);
							}
						} else {
							name3.setText(R.string.free_place);
							name3.setTextColor(Color.YELLOW);
							player3Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
							ranking3.setBackgroundDrawable(null);
						}
						if (neededPlayers > 3) {
							// Slot 4 has its own layout, which is shown only when neededPlayers
							// exceeds 3.
							player4Layout.setVisibility(View.VISIBLE);
							player4Image.setVisibility(View.VISIBLE);
							name4.setVisibility(View.VISIBLE);
							if (maxPlayers > 3) {
								tableData = table.players.elementAt(3);
								name4.setText(tableData.title);
								name4.setTextColor(tableData.getTextColor());
								player4Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
								if (tableData.prize != 0) {
									ranking4.setBackgroundResource(tableData.getCrownIcon());
								} else {
									ranking4.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
								}
								if ((tableData.owner != null) && tableData.owner.online) {
									mobile4.setVisibility(View.VISIBLE);
								}
							} else {
								name4.setText(R.string.free_place);
								name4.setTextColor(Color.YELLOW);
								player4Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
								ranking4.setBackgroundDrawable(null);
							}
						}
					}
				}
			}
			// Asks for a new layout pass after the visibility changes made above.
			internRowView.requestLayout();
		}

		return internRowView;
	}

}
