/*
 * Shows ranking entries in a list, one row per entry with position, player name, average, an
 * optional amount and the player's image. Tapping a row opens either the player's card or a
 * foreign statistic screen, chosen by the OwnStatisticCheck callback at tap time.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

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

class RankingAdapter extends ArrayAdapter<KnobelScoreSheet>
{
    /**
     * Asked on each row click rather than at construction, so the adapter follows a change of mode
     * without being rebuilt.
     */
    public interface OwnStatisticCheck
    {
        boolean isOwnStatistic();
    }
    private static final String TAG = RankingAdapter.class.getName();
    private final int rowLayout;
    private final OwnStatisticCheck ownStatistic;
    private final String headerTitle;
    private final int statisticIndex;
    private final boolean showAmounts;

    public RankingAdapter(Context context, int row, List<KnobelScoreSheet> list, String headerTitle, int statisticIndex, boolean showAmounts, OwnStatisticCheck ownStatistic)
    {
        super(context, row, list);
        rowLayout = row;
        this.ownStatistic = ownStatistic;
        this.headerTitle = headerTitle;
        this.statisticIndex = statisticIndex;
        this.showAmounts = showAmounts;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
        View returnValue = null;
        // A position past the data gets an empty row with no content and no click handler.
        if (position >= getCount())
        {
            returnValue = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        }
        else
        {
            final KnobelScoreSheet item = getItem(position);
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own click listener bound to its item.
            View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
            view.setBackgroundDrawable(DataManager.getInstance().getRowBackground());
            
            final TextView nameTextView = (TextView)view.findViewById(R.id.knobel_rankingentry_name);
            // Positions are shown 1-based, so the first item reads "1. " followed by the name.
            nameTextView.setText((position + 1) + ". " + item.playerName);
            final TextView points = (TextView)view.findViewById(R.id.knobel_rankingentry_points);
            points.setText("\u00f8 " + String.valueOf(item.average));
            final TextView amountTextView = (TextView)view.findViewById(R.id.knobel_rankingentry_amount);
            amountTextView.setVisibility(View.INVISIBLE);

            // Only the first three rows can show an amount, taken from maxDialogs, maxVideoStreams
            // and maxPlayers in that order. An amount of 0 or less keeps the field hidden.
            if(showAmounts)
            {
                int amount = 0;
                if(position == 0)
                    amount = DataManager.getInstance().maxDialogs;
                else if(position == 1)
                    amount = DataManager.getInstance().maxVideoStreams;
                else if(position == 2)
                    amount = DataManager.getInstance().maxPlayers;
                if(amount > 0)
                {
                    amountTextView.setVisibility(View.VISIBLE);
                    String amountText = DataManager.formatCreditsCr(amount);
                    amountTextView.setText(amountText);
                }
            }

            // A user object is created for names not yet known, so an image view can always be
            // bound.
            User user = DataManager.getInstance().getUserByName(item.playerName);
            if(user == null)
                user = DataManager.getInstance().createNewUser2(item.playerName);

            BorderedImageView imageView = (BorderedImageView)view.findViewById(R.id.knobel_rankingentry_image);
            user.setFirstImageInView(imageView, this);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view1)
                {
                    // Own statistics open the player's card and store the user as selectedUser,
                    // creating a user with state 0 if none exists. Otherwise, the foreign
                    // statistic screen receives the row's displayed name and points text plus the
                    // category title and index.
                    if(ownStatistic.isOwnStatistic())
                    {
                        Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
                        intent.putExtra("username", item.playerName);
                        User clickedUser = DataManager.getInstance().getUserByName(item.playerName);
                        if(clickedUser == null)
                        {
                            clickedUser = new User(item.playerName);
                            clickedUser.setState(0);
                            DataManager.getInstance().selectedUser = clickedUser;
                        }
                        else
                        {
                            DataManager.getInstance().selectedUser = clickedUser;
                        }
                        parent.getContext().startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(parent.getContext(), KnobelForeignStatisticActivity.class);
                        KnobelForeignStatisticHeaderData headerData = new KnobelForeignStatisticHeaderData(headerTitle, statisticIndex);
                        headerData.name = nameTextView.getText().toString();
                        headerData.points = points.getText().toString();
                        headerData.userName = item.playerName;
                        intent.putExtra("statistic_data", headerData);
                        parent.getContext().startActivity(intent);
                    }
                }
            });
            returnValue = view;
        }

        return returnValue;
    }
}
