/*
 * Binds StatisticEntry rows to list row views for a ListView, one inflated layout per row. A
 * recycled convertView is reused when present, and each row sets six text fields from its entry:
 * the "start - end" time range, place, users, points and games as plain numbers, and the stake
 * formatted by DataManager.
 */
package de.jaltavik.mobile.android.base.holdem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.holdem.model.StatisticEntry;

import java.util.List;

public class HoldemEntryAdapter extends ArrayAdapter<StatisticEntry>
{
    private static final String className = HoldemEntryAdapter.class.getName();

    private final int layoutResId;

    public HoldemEntryAdapter (Context context, int layoutResId, List<StatisticEntry> items)
    {
        super(context, layoutResId, items);

        this.layoutResId = layoutResId;
    }

    /**
     * Returning false makes ListView ask isEnabled(position) for each row instead of assuming
     * every row is enabled, and it changes how dividers are drawn.
     */
    @Override
    public boolean areAllItemsEnabled ()
    {
        return false;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        View result;

        // A position at or past getCount() gets a freshly inflated row with no data bound, so no
        // getItem call can run out of range.
        if (position >= this.getCount())
        {
            result = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        }
        else
        {
            final StatisticEntry entry = this.getItem(position);
            // A recycled view is reused as is, so every field below must be set on each call or
            // old text from another entry would remain.
            result = (convertView != null? convertView: LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false));

            ((TextView)result.findViewById(R.id.holdem_statisticentry_time)).setText(entry.startTime + " - " + entry.endTime);
            ((TextView)result.findViewById(R.id.holdem_statisticentry_place)).setText("" + entry.place);
            ((TextView)result.findViewById(R.id.holdem_statisticentry_users)).setText("" + entry.users);
            ((TextView)result.findViewById(R.id.holdem_statisticentry_points)).setText("" + entry.points);
            ((TextView)result.findViewById(R.id.holdem_statisticentry_games)).setText("" + entry.games);
            ((TextView)result.findViewById(R.id.holdem_statisticentry_stake)).setText(DataManager.getInstance().formatCreditsCr(entry.stake));
        }

        return result;
    }
}
