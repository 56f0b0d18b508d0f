/*
 * Fills statistic list rows from PlayerStatistics items, reusing convertView when the list
 * supplies one. Each row shows the first name in names, the last-played text, the game count and
 * entry 1 of the win, loss and draw count arrays. Tapping a row sets DataManager.selectedUser and
 * opens ReadCardActivity for that name.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.util.List;

/**
 * Statistic list adapter for statistic entries
 *
 */
class StatisticListAdapter extends ArrayAdapter<PlayerStatistics>
{
    private static final String TAG = StatisticListAdapter.class.getName();

    private final int rowLayout;

    public StatisticListAdapter(Context context, int rowLayout, List<PlayerStatistics> items)
    {
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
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

        if(convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);

        convertView.setBackgroundDrawable(DataManager.getInstance().getBackgammonCellBackground());

        // The listener is replaced on every bind, so a recycled row always opens the player it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                String selectedName = player.names[0];

                Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
                intent.putExtra("username", selectedName);

                User user = DataManager.getInstance().getUserByName(selectedName);

                if(user == null)
                {
                    // Only for a name with no known User: unless isInvisible() is true, the extra
                    // "disable_write_button" is added to the intent.
                    if(!DataManager.getInstance().isInvisible())
                        intent.putExtra("disable_write_button", "disable_write_button");

                    user = new User(selectedName);
                    user.setState(0);

                    DataManager.getInstance().selectedUser = user;
                }
                else
                    DataManager.getInstance().selectedUser = user;

                parent.getContext().startActivity(intent);
            }
        });
        Log.i(TAG, "statistic entry: " + player.names[0] + " presented");

        TextView nameView = (TextView) convertView.findViewById(R.id.backgammon_statisticentry_name);
        nameView.setText(player.names[0]);

        TextView dateView = (TextView) convertView.findViewById(R.id.backgammon_statisticentry_date);
        dateView.setText(player.lastPlayed);

        TextView gamesView = (TextView) convertView.findViewById(R.id.backgammon_statisticentry_games);
        gamesView.setText(getContext().getString(R.string.games) + " " + player.gameCount);

        TextView winsView = (TextView) convertView.findViewById(R.id.backgammon_statisticentry_wins);
        winsView.setText(getContext().getString(R.string.won) + " " + player.winCounts[1]);

        TextView looseView = (TextView) convertView.findViewById(R.id.backgammon_statisticentry_loose);
        looseView.setText(getContext().getString(R.string.loose) + " " + player.lossCounts[1]);

        TextView pointsView = (TextView) convertView.findViewById(R.id.backgammon_statisticentry_draw);
        // This view is labelled with the "points" string but shows drawCounts[1].
        pointsView.setText(getContext().getString(R.string.points) + " " + player.drawCounts[1]);

        return convertView;
    }
}
