/*
 * Fills ranking list rows from PlayerStatistics items. Each row shows the rank (position plus
 * one), name, Elo image and value, and win, loss and draw counts, plus an optional amount on the
 * first three rows. Every call inflates a fresh row rather than reusing convertView. Tapping a row
 * asks the RankingListener at click time whether to open ReadCardActivity for that player or
 * BackgammonForeignStatisticActivity with header data built from the row.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

/**
 * Ranking list adapter for ranking cells
 *
 */
class RankingListAdapter extends ArrayAdapter<PlayerStatistics>
{
    private static final String TAG = RankingListAdapter.class.getName();

    private final int rowLayout;
    /**
     * Must be non-null; its canReadCard() is called on every row click.
     */
    private final RankingListener listener;
    private final String ownName;
    private final int ownId;
    /**
     * When true, rows at positions 0, 1 and 2 may show an amount taken from DataManager.
     */
    private final boolean showPrice;

    public interface RankingListener
    {
        boolean canReadCard();
    }

    public RankingListAdapter(Context context, int rowLayout, List<PlayerStatistics> statisticList, String ownName, int ownId, boolean showPrice, RankingListener listener)
    {
        super(context, rowLayout, statisticList);
        this.rowLayout = rowLayout;
        this.listener = listener;
        this.ownName = ownName;
        this.ownId = ownId;
        this.showPrice = showPrice;
    }

    /**
     * Returning false lets the list treat rows individually for enabled state and dividers.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        // A position past the data gets a blank inflated row instead of an exception from getItem.
        if(position >= getCount())
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
            return convertView;
        }

        final PlayerStatistics player = getItem(position);

        convertView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        convertView.setBackgroundDrawable(DataManager.getInstance().getBackgammonCellBackground());

        final TextView nameView = (TextView) convertView.findViewById(R.id.backgammon_rankingentry_name);
        // Rank is the zero-based position plus one, e.g. position 2 for "anna" reads "3. anna".
        nameView.setText((position + 1) + ". " + player.name);

        ImageView eloImage = (ImageView) convertView.findViewById(R.id.backgammon_rankingentry_elo_image);
        eloImage.setBackgroundResource(player.getEloImageRes());

        final TextView eloView = (TextView) convertView.findViewById(R.id.backgammon_rankingentry_elo);
        eloView.setText("" + player.elo);

        TextView amountView = (TextView) convertView.findViewById(R.id.backgammon_rankingentry_amount);
        amountView.setVisibility(View.INVISIBLE);

        if(showPrice)
        {
            int amount = 0;

            // Position 0 uses maxDialogs, 1 uses maxVideoStreams and 2 uses maxPlayers. Other
            // positions, or an amount of 0 or less, leave the amount view invisible.
            if(position == 0)
                amount = DataManager.getInstance().maxDialogs;
            else if(position == 1)
                amount = DataManager.getInstance().maxVideoStreams;
            else if(position == 2)
                amount = DataManager.getInstance().maxPlayers;

            if(amount > 0)
            {
                amountView.setVisibility(View.VISIBLE);

                amountView.setText(DataManager.formatCreditsCr(amount));
            }
        }

        TextView winsView = (TextView) convertView.findViewById(R.id.backgammon_rankingentry_wins);
        winsView.setText(getContext().getString(R.string.won) + " " + player.wins);

        TextView looseView = (TextView) convertView.findViewById(R.id.backgammon_rankingentry_loose);
        looseView.setText(getContext().getString(R.string.loose) + " " + player.losses);

        TextView pointsView = (TextView) convertView.findViewById(R.id.backgammon_rankingentry_points);
        pointsView.setText(getContext().getString(R.string.drawn) + " " + player.draws);

        // A missing user is created by name so the row image can still be bound.
        User user = DataManager.getInstance().getUserByName(player.name);

        if(user == null)
            user = DataManager.getInstance().createNewUser2(player.name);

        Log.d(TAG, "setFirstImageInView: cell at position: " + position + ", for: " + player.name);
        user.setFirstImageInView((BorderedImageView) convertView.findViewById(R.id.backgammon_rankingentry_image), this);

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Evaluated at click time, so the target screen follows the listener's current
                // answer, not its answer when the row was drawn.
                if(listener.canReadCard())
                {
                    Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
                    intent.putExtra("username", player.name);

                    User selectedUser = DataManager.getInstance().getUserByName(player.name);

                    // Either way DataManager.selectedUser is set before the activity starts; an
                    // unknown player gets a new User with state 0.
                    if(selectedUser == null)
                    {
                        selectedUser = new User(player.name);
                        selectedUser.setState(0);

                        DataManager.getInstance().selectedUser = selectedUser;
                    }
                    else
                        DataManager.getInstance().selectedUser = selectedUser;

                    parent.getContext().startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(parent.getContext(), BackgammonForeignStatisticActivity.class);

                    // The header reuses the row's already formatted name and Elo text, so the next
                    // screen shows the same "rank. name" string.
                    BackgammonForeignStatisticHeaderData statisticHeaderData = new BackgammonForeignStatisticHeaderData(ownName, ownId);

                    statisticHeaderData.nameText = nameView.getText().toString();
                    statisticHeaderData.eloText = eloView.getText().toString();
                    statisticHeaderData.userName = player.name;
                    statisticHeaderData.eloImageRes = player.getEloImageRes();

                    intent.putExtra("statistic_data", statisticHeaderData);

                    parent.getContext().startActivity(intent);
                }
            }
        });

        return convertView;
    }
}
