/*
 * Shows the ranking entries of a group as list rows with rank, name, average points and a player
 * image. When ranks are shown, the first three places can also carry a credit amount. A click on a
 * row opens one of two activities, chosen at click time by the AccountCheck given at construction.
 * For the own account it opens the read-card screen, after storing the selected user in
 * DataManager. Otherwise it opens a foreign statistic screen that receives the group name and id
 * together with the row's displayed texts.
 */
package de.jaltavik.mobile.android.base.skat;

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
import de.jaltavik.mobile.android.base.skat.data.RankingEntry;
import de.jaltavik.mobile.android.base.skat.data.SkatForeignStatisticHeaderData;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

class RankingAdapter extends ArrayAdapter<RankingEntry> {

    private static final String TAG = RankingAdapter.class.getName();
    private final int layoutResId; // ressource id
    private final String groupName; // name of the group
    private final int groupId; // id of the group
    private final AccountCheck ownerCheck; // decides which activity a click on an entry opens
    /**
     * When true, the first three positions may show a credit amount.
     */
    private final boolean showRanks;

    // layoutResId = layot ressource id
    // groupName = Name of the group
    // groupId = Group Id
    // itemList = items in the list (RankingEntry)
    // showRanks = flag, display ranks
    // ownerCheck = Account check (read card or foreign statistic)

    public RankingAdapter(Context context, int layoutResId, String groupName, int groupId, List<RankingEntry> itemList, boolean showRanks, AccountCheck ownerCheck) {
        super(context, layoutResId, itemList);
        this.layoutResId = layoutResId;
        this.groupName = groupName;
        this.groupId = groupId;
        this.ownerCheck = ownerCheck;
        this.showRanks = showRanks;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row;

        if (position >= this.getCount()) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(this.layoutResId, parent, false);

            return row;
        }

        final RankingEntry account = getItem(position);

        // A new row is inflated on every call rather than reusing convertView, so the click
        // listener and the views it captures belong to this row only.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        row = inflater.inflate(this.layoutResId, parent, false);
        row.setBackgroundDrawable(DataManager.getInstance().getSkatCellBackground());

        final TextView nameView = (TextView) row.findViewById(R.id.skat_rankingentry_name);
        // The rank is the 1-based position, so position 0 shows as 1. followed by the name.
        nameView.setText((position+1)+". "+account.name);

        final TextView pointsView = (TextView) row.findViewById(R.id.skat_rankingentry_points);
        pointsView.setText("\u00F8 "+account.averagePoints);

        final TextView amountView = (TextView) row.findViewById(R.id.skat_rankingentry_amount);
        // The amount stays hidden unless the credit value picked below is above 0.
        amountView.setVisibility(View.INVISIBLE);

        if(this.showRanks) {
            int creditsValue = 0;
            // Positions 0, 1 and 2 take maxDialogs, maxVideoStreams and maxPlayers from
            // DataManager; lower ranks get 0 and keep the amount hidden.
            if (position == 0) {
                creditsValue = DataManager.getInstance().maxDialogs;
            } else if (position == 1) {
                creditsValue = DataManager.getInstance().maxVideoStreams;
            } else if (position == 2) {
                creditsValue = DataManager.getInstance().maxPlayers;
            }
            if (creditsValue > 0) {
                amountView.setVisibility(View.VISIBLE);
                amountView.setText(DataManager.getInstance().formatCreditsCr(creditsValue));
            }
        }

        User user = DataManager.getInstance().getUserByName(account.name);

        // A name unknown to DataManager gets a user created through createNewUser2 with state 0,
        // so an image can be set for every entry.
        if(user == null) {
            user = DataManager.getInstance().createNewUser2(account.name);
            user.setState(0);
        }

        user.setFirstImageInView((BorderedImageView) row.findViewById(R.id.skat_rankingentry_image), this);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ownerCheck is asked on each click, not when the row is built.
                if(ownerCheck.isOwnAccount()) {
                    // display read card activity:
                    Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
                    intent.putExtra("username", account.name);

                    // need to set the selected user:
                    User user = DataManager.getInstance().getUserByName(account.name);
                    // The read-card screen gets the name in the intent and the user through
                    // DataManager.selectedUser, which must be set before the activity starts; an
                    // unknown name gets a new User with state 0, created here without
                    // createNewUser2.
                    if(user == null) {
                        final User newUser = new User(account.name);
                        newUser.setState(0);
                        DataManager.getInstance().selectedUser = newUser;
                    } else {
                        DataManager.getInstance().selectedUser = user;
                    }

                    parent.getContext().startActivity(intent);
                } else {
                    // display a foreign player's statistics:
                    Intent intent = new Intent(parent.getContext(), SkatForeignStatisticActivity.class);

                    SkatForeignStatisticHeaderData data = new SkatForeignStatisticHeaderData(RankingAdapter.this.groupName, RankingAdapter.this.groupId);

                    // name and points carry the displayed texts with their rank and average
                    // prefixes, e.g. 1. followed by the name, while playerName carries the bare
                    // name.
                    data.name = nameView.getText().toString();
                    data.points = pointsView.getText().toString();
                    data.playerName = account.name;

                    intent.putExtra("statistic_data", data);

                    parent.getContext().startActivity(intent);
                }
            }
        });

        return row;
    }

    /**
     * Supplied by the caller to decide, per click, whether an entry opens the read-card screen or
     * the foreign statistic screen.
     */
    public interface AccountCheck {
        public boolean isOwnAccount();
    }
}
