/*
 * Shows one row per recorded game with its time range, a marker for finished games and up to four
 * players with their points. Rows are recycled through convertView, and each call refills every
 * field, so no value is carried over from a recycled row.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.List;

class StatisticAdapter extends ArrayAdapter<KnobelScoreSheet>
{
    private static final String TAG = StatisticAdapter.class.getName();
    private final int rowLayout;

    public StatisticAdapter(Context context, int row, List<KnobelScoreSheet> list)
    {
        super(context, row, list);
        rowLayout = row;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A position past the data gets an empty, freshly inflated row.
        if (position >= getCount())
        {
            view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        }
        else
        {
            final KnobelScoreSheet item = getItem(position);
            if (view == null)
                view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
            // The header uses startTime up to its first space, then endTime, so startTime must
            // contain a space or substring throws; for example, "a b" and "c" give "a - c".
            // chatLog and moves must each hold at least four elements.
            view.setBackgroundDrawable(DataManager.getInstance().getRowBackground());
            
            ((TextView) view.findViewById(R.id.knobel_statisticentry_header)).setText(item.startTime.substring(0, item.startTime.indexOf(" ")) + " - " + item.endTime);

            final ImageView rankingImage = (ImageView)view.findViewById(R.id.knobel_statisticentry_rankingImage);
            // The marker shows only for finished games. Below, points for players two to four
            // appear only when that player's name is non-empty, while the first player's points
            // are always shown.
            rankingImage.setVisibility(item.finished ? View.VISIBLE : View.INVISIBLE);

            ((TextView) view.findViewById(R.id.knobel_statisticentry0_name)).setText("" + item.chatLog.elementAt(0));
            ((TextView) view.findViewById(R.id.knobel_statisticentry0_points)).setText("" + item.moves.elementAt(0));

            ((TextView) view.findViewById(R.id.knobel_statisticentry1_name)).setText("" + item.chatLog.elementAt(1));
            ((TextView) view.findViewById(R.id.knobel_statisticentry1_points)).setText("" + (item.chatLog.elementAt(1).length() > 0 ? item.moves.elementAt(1) : ""));

            ((TextView) view.findViewById(R.id.knobel_statisticentry2_name)).setText(item.chatLog.elementAt(2));
            ((TextView) view.findViewById(R.id.knobel_statisticentry2_points)).setText("" + (item.chatLog.elementAt(2).length() > 0 ? item.moves.elementAt(2) : ""));

            ((TextView) view.findViewById(R.id.knobel_statisticentry3_name)).setText(item.chatLog.elementAt(3));
            ((TextView) view.findViewById(R.id.knobel_statisticentry3_points)).setText("" + (item.chatLog.elementAt(3).length() > 0 ? item.moves.elementAt(3) : ""));
        }
        return view;
    }
}
