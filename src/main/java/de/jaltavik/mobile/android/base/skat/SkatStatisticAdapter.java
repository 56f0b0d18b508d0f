/*
 * Binds each GameStatEntry of a player's statistic to a row: a header of date text and game count,
 * a ranking image shown only for a won entry, and the three players' names and points. The
 * constructor keeps the row layout, the rules and the player name. The rules and player name go,
 * with the entry's id, into a SkatForeignGameListData. A row click passes that object as the
 * "header_data" extra when it starts SkatInGameStatisticActivity.
 */
package de.jaltavik.mobile.android.base.skat;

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
import de.jaltavik.mobile.android.base.skat.data.GameStatEntry;
import de.jaltavik.mobile.android.base.skat.data.SkatForeignGameListData;

import java.util.List;

/**
 * One row per finished list or round of a player's statistic. A click shows that game's score
 * sheet in SkatInGameStatisticActivity.
 */
class SkatStatisticAdapter extends ArrayAdapter<GameStatEntry>
{
    private static final String TAG = SkatStatisticAdapter.class.getName();
    private final int rowLayout;
    private final int rules;
    private final String playerName;

    public SkatStatisticAdapter(Context context, int row, List<GameStatEntry> list, int rules, String playerName)
    {
        super(context, row, list);
        rowLayout = row;
        this.rules = rules;
        this.playerName = playerName;
    }

    /**
     * Returning false stops the ListView from assuming every row is enabled, so it asks isEnabled
     * for each position instead.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public View getView(int position, View view, final ViewGroup parent)
    {
        // Positions past the end of the list get an empty inflated row.
        if (position >= getCount())
        {
            return LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        }
        final GameStatEntry item = getItem(position);
        // A recycled row is reused as it is. Every field below is set again, so no text or image
        // visibility of its earlier entry survives.
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        // The background is set on each bind, new or recycled, so every row gets the current cell
        // background from DataManager.
        view.setBackgroundDrawable(DataManager.getInstance().getSkatCellBackground());

        ((TextView) view.findViewById(R.id.skat_statisticentry_header)).setText(item.dateText + " - " + item.games);
        ((ImageView) view.findViewById(R.id.skat_statisticentry_rankingImage)).setVisibility(item.won ? View.VISIBLE : View.INVISIBLE);
        ((TextView) view.findViewById(R.id.skat_statisticentry0_name)).setText(item.firstName);
        ((TextView) view.findViewById(R.id.skat_statisticentry0_points)).setText("" + item.firstPoints);
        ((TextView) view.findViewById(R.id.skat_statisticentry1_name)).setText(item.secondName);
        ((TextView) view.findViewById(R.id.skat_statisticentry1_points)).setText("" + item.secondPoints);
        ((TextView) view.findViewById(R.id.skat_statisticentry2_name)).setText(item.thirdName);
        ((TextView) view.findViewById(R.id.skat_statisticentry2_points)).setText("" + item.thirdPoints);

        // A new listener replaces the old one on each bind, and it captures the final item of this
        // position. A recycled row therefore opens the entry it now shows, not the one it showed
        // before.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(parent.getContext(), SkatInGameStatisticActivity.class);
                intent.putExtra("header_data", new SkatForeignGameListData(playerName, rules, item.id));
                parent.getContext().startActivity(intent);
            }
        });
        return view;
    }
}
