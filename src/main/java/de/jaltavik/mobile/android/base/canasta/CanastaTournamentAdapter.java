/*
 * Binds each Bracket in a list to one inflated row layout that holds a fixed pool of view slots:
 * ten place rows, thirty-two match rows and seventy team rows. Each slot is reached through
 * parallel arrays of view ids, indexed by slot number. getView fills the header, status icon and
 * join button, then walks the bracket's seedOrder, matches, participants and seats, showing one
 * slot per item and hiding each unused one so a recycled view keeps no stale rows. Taps open a
 * detail screen, open a user card screen after storing the chosen user in the shared DataManager
 * singleton, or report a team name to an assigned KnockListener.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.canasta.data.Bracket;
import de.jaltavik.mobile.android.base.canasta.data.Match;
import de.jaltavik.mobile.android.base.canasta.data.Participant2;
import de.jaltavik.mobile.android.base.canasta.data.Seat;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.util.List;

/**
 * Adapter over a list of Bracket objects; the constructor hands the list to ArrayAdapter, which
 * then supplies getCount and getItem for getView.
 */
class CanastaTournamentAdapter extends ArrayAdapter<Bracket> {

    final static String TAG = CanastaTournamentAdapter.class.getName();
    /**
     * Context given at construction; getView uses it only to resolve the place label string, while
     * inflation uses the parent's context.
     */
    private final Context        context;
    /**
     * Layout inflated for every row; it must contain every id listed in the arrays below, because
     * getView casts and uses each findViewById result directly.
     */
    private final int            layoutResId;

    /**
     * Chooses the header format for the whole adapter: the dotted date formatter when true, the
     * time formatter when false, both fed the same five bracket fields.
     */
    private final boolean finalStandings;

    /**
     * Callback for a tap on a team name in knock mode; it receives the participant's name exactly
     * as shown in the row.
     */
    public interface KnockListener {
        void onKnock(String team);
    }

    /**
     * Assigned from outside after construction; while it is null, getView never installs the knock
     * handler and every participant row opens the user card instead.
     */
    KnockListener listener;

    /**
     * The list goes to ArrayAdapter as given; finalStandings is fixed for the adapter's lifetime,
     * so switching header format needs a new adapter.
     */
    public CanastaTournamentAdapter(Context context, int layoutResId, boolean finalStandings, List<Bracket> tournaments) {
        super(context, layoutResId, tournaments);
        this.layoutResId = layoutResId;
        this.context = context;
        this.finalStandings = finalStandings;
    }

    /**
     * Reports every row as enabled to the ListView; taps inside a row are handled by the button
     * and team views wired up in getView.
     */
    @Override
    public boolean areAllItemsEnabled () {
        return true;
    }



    /**
     * Place slots 0 to 9; placeLayoutIds, placeNameIds and placeAmountIds are parallel, so index r
     * in each names the container, label and amount views of the r-th place.
     */
    private final int[] placeLayoutIds = {
            R.id.canasta_place0_layout,
            R.id.canasta_place1_layout,
            R.id.canasta_place2_layout,
            R.id.canasta_place3_layout,
            R.id.canasta_place4_layout,
            R.id.canasta_place5_layout,
            R.id.canasta_place6_layout,
            R.id.canasta_place7_layout,
            R.id.canasta_place8_layout,
            R.id.canasta_place9_layout
            };

    /**
     * Label view per place slot, matched by index to placeLayoutIds.
     */
    private final int[] placeNameIds = {
            R.id.canasta_place0_name,
            R.id.canasta_place1_name,
            R.id.canasta_place2_name,
            R.id.canasta_place3_name,
            R.id.canasta_place4_name,
            R.id.canasta_place5_name,
            R.id.canasta_place6_name,
            R.id.canasta_place7_name,
            R.id.canasta_place8_name,
            R.id.canasta_place9_name
    };

    /**
     * Amount view per place slot; filled with the formatted credits from seedOrder at the same
     * index.
     */
    private final int[] placeAmountIds = {
            R.id.canasta_place0_amount,
            R.id.canasta_place1_amount,
            R.id.canasta_place2_amount,
            R.id.canasta_place3_amount,
            R.id.canasta_place4_amount,
            R.id.canasta_place5_amount,
            R.id.canasta_place6_amount,
            R.id.canasta_place7_amount,
            R.id.canasta_place8_amount,
            R.id.canasta_place9_amount,
    };


    /**
     * Thirty-two match slots; this and the next six arrays are parallel, index r giving the
     * container, round name, two status icons and the two name and point views of match r. Matches
     * past index 31 are never shown.
     */
    private final int[] matchLayoutIds = {
            R.id.canasta_match0_layout,
            R.id.canasta_match1_layout,
            R.id.canasta_match2_layout,
            R.id.canasta_match3_layout,
            R.id.canasta_match4_layout,
            R.id.canasta_match5_layout,
            R.id.canasta_match6_layout,
            R.id.canasta_match7_layout,
            R.id.canasta_match8_layout,
            R.id.canasta_match9_layout,
            R.id.canasta_match10_layout,
            R.id.canasta_match11_layout,
            R.id.canasta_match12_layout,
            R.id.canasta_match13_layout,
            R.id.canasta_match14_layout,
            R.id.canasta_match15_layout,
            R.id.canasta_match16_layout,
            R.id.canasta_match17_layout,
            R.id.canasta_match18_layout,
            R.id.canasta_match19_layout,
            R.id.canasta_match20_layout,
            R.id.canasta_match21_layout,
            R.id.canasta_match22_layout,
            R.id.canasta_match23_layout,
            R.id.canasta_match24_layout,
            R.id.canasta_match25_layout,
            R.id.canasta_match26_layout,
            R.id.canasta_match27_layout,
            R.id.canasta_match28_layout,
            R.id.canasta_match29_layout,
            R.id.canasta_match30_layout,
            R.id.canasta_match31_layout
    };

    /**
     * Round name view per match slot.
     */
    private final int[] matchDescriptionIds = {
            R.id.canasta_match0_description,
            R.id.canasta_match1_description,
            R.id.canasta_match2_description,
            R.id.canasta_match3_description,
            R.id.canasta_match4_description,
            R.id.canasta_match5_description,
            R.id.canasta_match6_description,
            R.id.canasta_match7_description,
            R.id.canasta_match8_description,
            R.id.canasta_match9_description,
            R.id.canasta_match10_description,
            R.id.canasta_match11_description,
            R.id.canasta_match12_description,
            R.id.canasta_match13_description,
            R.id.canasta_match14_description,
            R.id.canasta_match15_description,
            R.id.canasta_match16_description,
            R.id.canasta_match17_description,
            R.id.canasta_match18_description,
            R.id.canasta_match19_description,
            R.id.canasta_match20_description,
            R.id.canasta_match21_description,
            R.id.canasta_match22_description,
            R.id.canasta_match23_description,
            R.id.canasta_match24_description,
            R.id.canasta_match25_description,
            R.id.canasta_match26_description,
            R.id.canasta_match27_description,
            R.id.canasta_match28_description,
            R.id.canasta_match29_description,
            R.id.canasta_match30_description,
            R.id.canasta_match31_description
    };

    /**
     * First status icon per match slot; it stays visible while the slot is shown, with its image
     * chosen from the match state.
     */
    private final int[] matchIconIds = {
            R.id.canasta_match0_icon,
            R.id.canasta_match1_icon,
            R.id.canasta_match2_icon,
            R.id.canasta_match3_icon,
            R.id.canasta_match4_icon,
            R.id.canasta_match5_icon,
            R.id.canasta_match6_icon,
            R.id.canasta_match7_icon,
            R.id.canasta_match8_icon,
            R.id.canasta_match9_icon,
            R.id.canasta_match10_icon,
            R.id.canasta_match11_icon,
            R.id.canasta_match12_icon,
            R.id.canasta_match13_icon,
            R.id.canasta_match14_icon,
            R.id.canasta_match15_icon,
            R.id.canasta_match16_icon,
            R.id.canasta_match17_icon,
            R.id.canasta_match18_icon,
            R.id.canasta_match19_icon,
            R.id.canasta_match20_icon,
            R.id.canasta_match21_icon,
            R.id.canasta_match22_icon,
            R.id.canasta_match23_icon,
            R.id.canasta_match24_icon,
            R.id.canasta_match25_icon,
            R.id.canasta_match26_icon,
            R.id.canasta_match27_icon,
            R.id.canasta_match28_icon,
            R.id.canasta_match29_icon,
            R.id.canasta_match30_icon,
            R.id.canasta_match31_icon,
    };

    /**
     * Second status icon per match slot; hidden with INVISIBLE rather than GONE so the row keeps
     * its space when there is nothing to show.
     */
    private final int[] matchIcon2Ids = {
            R.id.canasta_match0_icon2,
            R.id.canasta_match1_icon2,
            R.id.canasta_match2_icon2,
            R.id.canasta_match3_icon2,
            R.id.canasta_match4_icon2,
            R.id.canasta_match5_icon2,
            R.id.canasta_match6_icon2,
            R.id.canasta_match7_icon2,
            R.id.canasta_match8_icon2,
            R.id.canasta_match9_icon2,
            R.id.canasta_match10_icon2,
            R.id.canasta_match11_icon2,
            R.id.canasta_match12_icon2,
            R.id.canasta_match13_icon2,
            R.id.canasta_match14_icon2,
            R.id.canasta_match15_icon2,
            R.id.canasta_match16_icon2,
            R.id.canasta_match17_icon2,
            R.id.canasta_match18_icon2,
            R.id.canasta_match19_icon2,
            R.id.canasta_match20_icon2,
            R.id.canasta_match21_icon2,
            R.id.canasta_match22_icon2,
            R.id.canasta_match23_icon2,
            R.id.canasta_match24_icon2,
            R.id.canasta_match25_icon2,
            R.id.canasta_match26_icon2,
            R.id.canasta_match27_icon2,
            R.id.canasta_match28_icon2,
            R.id.canasta_match29_icon2,
            R.id.canasta_match30_icon2,
            R.id.canasta_match31_icon2
    };

    /**
     * Name view of the team placed first in match slot r, which is seatA or seatB depending on the
     * orientation test in getView.
     */
    private final int[] matchFirstNameIds = {
            R.id.canasta_match0_firstteam_names,
            R.id.canasta_match1_firstteam_names,
            R.id.canasta_match2_firstteam_names,
            R.id.canasta_match3_firstteam_names,
            R.id.canasta_match4_firstteam_names,
            R.id.canasta_match5_firstteam_names,
            R.id.canasta_match6_firstteam_names,
            R.id.canasta_match7_firstteam_names,
            R.id.canasta_match8_firstteam_names,
            R.id.canasta_match9_firstteam_names,
            R.id.canasta_match10_firstteam_names,
            R.id.canasta_match11_firstteam_names,
            R.id.canasta_match12_firstteam_names,
            R.id.canasta_match13_firstteam_names,
            R.id.canasta_match14_firstteam_names,
            R.id.canasta_match15_firstteam_names,
            R.id.canasta_match16_firstteam_names,
            R.id.canasta_match17_firstteam_names,
            R.id.canasta_match18_firstteam_names,
            R.id.canasta_match19_firstteam_names,
            R.id.canasta_match20_firstteam_names,
            R.id.canasta_match21_firstteam_names,
            R.id.canasta_match22_firstteam_names,
            R.id.canasta_match23_firstteam_names,
            R.id.canasta_match24_firstteam_names,
            R.id.canasta_match25_firstteam_names,
            R.id.canasta_match26_firstteam_names,
            R.id.canasta_match27_firstteam_names,
            R.id.canasta_match28_firstteam_names,
            R.id.canasta_match29_firstteam_names,
            R.id.canasta_match30_firstteam_names,
            R.id.canasta_match31_firstteam_names
    };

    /**
     * Points of the team placed first in match slot r, swapped together with the name.
     */
    private final int[] matchFirstPointIds = {
            R.id.canasta_match0_firstteam_points,
            R.id.canasta_match1_firstteam_points,
            R.id.canasta_match2_firstteam_points,
            R.id.canasta_match3_firstteam_points,
            R.id.canasta_match4_firstteam_points,
            R.id.canasta_match5_firstteam_points,
            R.id.canasta_match6_firstteam_points,
            R.id.canasta_match7_firstteam_points,
            R.id.canasta_match8_firstteam_points,
            R.id.canasta_match9_firstteam_points,
            R.id.canasta_match10_firstteam_points,
            R.id.canasta_match11_firstteam_points,
            R.id.canasta_match12_firstteam_points,
            R.id.canasta_match13_firstteam_points,
            R.id.canasta_match14_firstteam_points,
            R.id.canasta_match15_firstteam_points,
            R.id.canasta_match16_firstteam_points,
            R.id.canasta_match17_firstteam_points,
            R.id.canasta_match18_firstteam_points,
            R.id.canasta_match19_firstteam_points,
            R.id.canasta_match20_firstteam_points,
            R.id.canasta_match21_firstteam_points,
            R.id.canasta_match22_firstteam_points,
            R.id.canasta_match23_firstteam_points,
            R.id.canasta_match24_firstteam_points,
            R.id.canasta_match25_firstteam_points,
            R.id.canasta_match26_firstteam_points,
            R.id.canasta_match27_firstteam_points,
            R.id.canasta_match28_firstteam_points,
            R.id.canasta_match29_firstteam_points,
            R.id.canasta_match30_firstteam_points,
            R.id.canasta_match31_firstteam_points
    };

    /**
     * Name view of the team placed second in match slot r.
     */
    private final int[] matchSecondNameIds = {
            R.id.canasta_match0_secondteam_names,
            R.id.canasta_match1_secondteam_names,
            R.id.canasta_match2_secondteam_names,
            R.id.canasta_match3_secondteam_names,
            R.id.canasta_match4_secondteam_names,
            R.id.canasta_match5_secondteam_names,
            R.id.canasta_match6_secondteam_names,
            R.id.canasta_match7_secondteam_names,
            R.id.canasta_match8_secondteam_names,
            R.id.canasta_match9_secondteam_names,
            R.id.canasta_match10_secondteam_names,
            R.id.canasta_match11_secondteam_names,
            R.id.canasta_match12_secondteam_names,
            R.id.canasta_match13_secondteam_names,
            R.id.canasta_match14_secondteam_names,
            R.id.canasta_match15_secondteam_names,
            R.id.canasta_match16_secondteam_names,
            R.id.canasta_match17_secondteam_names,
            R.id.canasta_match18_secondteam_names,
            R.id.canasta_match19_secondteam_names,
            R.id.canasta_match20_secondteam_names,
            R.id.canasta_match21_secondteam_names,
            R.id.canasta_match22_secondteam_names,
            R.id.canasta_match23_secondteam_names,
            R.id.canasta_match24_secondteam_names,
            R.id.canasta_match25_secondteam_names,
            R.id.canasta_match26_secondteam_names,
            R.id.canasta_match27_secondteam_names,
            R.id.canasta_match28_secondteam_names,
            R.id.canasta_match29_secondteam_names,
            R.id.canasta_match30_secondteam_names,
            R.id.canasta_match31_secondteam_names
    };

    /**
     * Points of the team placed second in match slot r.
     */
    private final int[] matchSecondPointIds = {
            R.id.canasta_match0_secondteam_points,
            R.id.canasta_match1_secondteam_points,
            R.id.canasta_match2_secondteam_points,
            R.id.canasta_match3_secondteam_points,
            R.id.canasta_match4_secondteam_points,
            R.id.canasta_match5_secondteam_points,
            R.id.canasta_match6_secondteam_points,
            R.id.canasta_match7_secondteam_points,
            R.id.canasta_match8_secondteam_points,
            R.id.canasta_match9_secondteam_points,
            R.id.canasta_match10_secondteam_points,
            R.id.canasta_match11_secondteam_points,
            R.id.canasta_match12_secondteam_points,
            R.id.canasta_match13_secondteam_points,
            R.id.canasta_match14_secondteam_points,
            R.id.canasta_match15_secondteam_points,
            R.id.canasta_match16_secondteam_points,
            R.id.canasta_match17_secondteam_points,
            R.id.canasta_match18_secondteam_points,
            R.id.canasta_match19_secondteam_points,
            R.id.canasta_match20_secondteam_points,
            R.id.canasta_match21_secondteam_points,
            R.id.canasta_match22_secondteam_points,
            R.id.canasta_match23_secondteam_points,
            R.id.canasta_match24_secondteam_points,
            R.id.canasta_match25_secondteam_points,
            R.id.canasta_match26_secondteam_points,
            R.id.canasta_match27_secondteam_points,
            R.id.canasta_match28_secondteam_points,
            R.id.canasta_match29_secondteam_points,
            R.id.canasta_match30_secondteam_points,
            R.id.canasta_match31_secondteam_points
    };


    /**
     * Seventy team slots shared by participants and, for brackets with size below 2, by the seats
     * appended after them; teamLayoutIds, teamIconIds and teamNameIds are parallel and indexed by
     * the running counter in getView, not by participant index.
     */
    private final int[] teamLayoutIds = {
            R.id.canasta_team0_layout,
            R.id.canasta_team1_layout,
            R.id.canasta_team2_layout,
            R.id.canasta_team3_layout,
            R.id.canasta_team4_layout,
            R.id.canasta_team5_layout,
            R.id.canasta_team6_layout,
            R.id.canasta_team7_layout,
            R.id.canasta_team8_layout,
            R.id.canasta_team9_layout,
            R.id.canasta_team10_layout,
            R.id.canasta_team11_layout,
            R.id.canasta_team12_layout,
            R.id.canasta_team13_layout,
            R.id.canasta_team14_layout,
            R.id.canasta_team15_layout,
            R.id.canasta_team16_layout,
            R.id.canasta_team17_layout,
            R.id.canasta_team18_layout,
            R.id.canasta_team19_layout,
            R.id.canasta_team20_layout,
            R.id.canasta_team21_layout,
            R.id.canasta_team22_layout,
            R.id.canasta_team23_layout,
            R.id.canasta_team24_layout,
            R.id.canasta_team25_layout,
            R.id.canasta_team26_layout,
            R.id.canasta_team27_layout,
            R.id.canasta_team28_layout,
            R.id.canasta_team29_layout,
            R.id.canasta_team30_layout,
            R.id.canasta_team31_layout,
            R.id.canasta_team32_layout,
            R.id.canasta_team33_layout,
            R.id.canasta_team34_layout,
            R.id.canasta_team35_layout,
            R.id.canasta_team36_layout,
            R.id.canasta_team37_layout,
            R.id.canasta_team38_layout,
            R.id.canasta_team39_layout,
            R.id.canasta_team40_layout,
            R.id.canasta_team41_layout,
            R.id.canasta_team42_layout,
            R.id.canasta_team43_layout,
            R.id.canasta_team44_layout,
            R.id.canasta_team45_layout,
            R.id.canasta_team46_layout,
            R.id.canasta_team47_layout,
            R.id.canasta_team48_layout,
            R.id.canasta_team49_layout,
            R.id.canasta_team50_layout,
            R.id.canasta_team51_layout,
            R.id.canasta_team52_layout,
            R.id.canasta_team53_layout,
            R.id.canasta_team54_layout,
            R.id.canasta_team55_layout,
            R.id.canasta_team56_layout,
            R.id.canasta_team57_layout,
            R.id.canasta_team58_layout,
            R.id.canasta_team59_layout,
            R.id.canasta_team60_layout,
            R.id.canasta_team61_layout,
            R.id.canasta_team62_layout,
            R.id.canasta_team63_layout,
            R.id.canasta_team64_layout,
            R.id.canasta_team65_layout,
            R.id.canasta_team66_layout,
            R.id.canasta_team67_layout,
            R.id.canasta_team68_layout,
            R.id.canasta_team69_layout
    };


    /**
     * Icon view per team slot; set from a drawable looked up by name for participants and cleared
     * for seats.
     */
    private final int[] teamIconIds = {
            R.id.canasta_team0_icon,
            R.id.canasta_team1_icon,
            R.id.canasta_team2_icon,
            R.id.canasta_team3_icon,
            R.id.canasta_team4_icon,
            R.id.canasta_team5_icon,
            R.id.canasta_team6_icon,
            R.id.canasta_team7_icon,
            R.id.canasta_team8_icon,
            R.id.canasta_team9_icon,
            R.id.canasta_team10_icon,
            R.id.canasta_team11_icon,
            R.id.canasta_team12_icon,
            R.id.canasta_team13_icon,
            R.id.canasta_team14_icon,
            R.id.canasta_team15_icon,
            R.id.canasta_team16_icon,
            R.id.canasta_team17_icon,
            R.id.canasta_team18_icon,
            R.id.canasta_team19_icon,
            R.id.canasta_team20_icon,
            R.id.canasta_team21_icon,
            R.id.canasta_team22_icon,
            R.id.canasta_team23_icon,
            R.id.canasta_team24_icon,
            R.id.canasta_team25_icon,
            R.id.canasta_team26_icon,
            R.id.canasta_team27_icon,
            R.id.canasta_team28_icon,
            R.id.canasta_team29_icon,
            R.id.canasta_team30_icon,
            R.id.canasta_team31_icon,
            R.id.canasta_team32_icon,
            R.id.canasta_team33_icon,
            R.id.canasta_team34_icon,
            R.id.canasta_team35_icon,
            R.id.canasta_team36_icon,
            R.id.canasta_team37_icon,
            R.id.canasta_team38_icon,
            R.id.canasta_team39_icon,
            R.id.canasta_team40_icon,
            R.id.canasta_team41_icon,
            R.id.canasta_team42_icon,
            R.id.canasta_team43_icon,
            R.id.canasta_team44_icon,
            R.id.canasta_team45_icon,
            R.id.canasta_team46_icon,
            R.id.canasta_team47_icon,
            R.id.canasta_team48_icon,
            R.id.canasta_team49_icon,
            R.id.canasta_team50_icon,
            R.id.canasta_team51_icon,
            R.id.canasta_team52_icon,
            R.id.canasta_team53_icon,
            R.id.canasta_team54_icon,
            R.id.canasta_team55_icon,
            R.id.canasta_team56_icon,
            R.id.canasta_team57_icon,
            R.id.canasta_team58_icon,
            R.id.canasta_team59_icon,
            R.id.canasta_team60_icon,
            R.id.canasta_team61_icon,
            R.id.canasta_team62_icon,
            R.id.canasta_team63_icon,
            R.id.canasta_team64_icon,
            R.id.canasta_team65_icon,
            R.id.canasta_team66_icon,
            R.id.canasta_team67_icon,
            R.id.canasta_team68_icon,
            R.id.canasta_team69_icon,
    };
    /**
     * Name view per team slot; in knock mode it is also the click target instead of the whole row.
     */
    private final int[] teamNameIds = {
            R.id.canasta_team0_name,
            R.id.canasta_team1_name,
            R.id.canasta_team2_name,
            R.id.canasta_team3_name,
            R.id.canasta_team4_name,
            R.id.canasta_team5_name,
            R.id.canasta_team6_name,
            R.id.canasta_team7_name,
            R.id.canasta_team8_name,
            R.id.canasta_team9_name,
            R.id.canasta_team10_name,
            R.id.canasta_team11_name,
            R.id.canasta_team12_name,
            R.id.canasta_team13_name,
            R.id.canasta_team14_name,
            R.id.canasta_team15_name,
            R.id.canasta_team16_name,
            R.id.canasta_team17_name,
            R.id.canasta_team18_name,
            R.id.canasta_team19_name,
            R.id.canasta_team20_name,
            R.id.canasta_team21_name,
            R.id.canasta_team22_name,
            R.id.canasta_team23_name,
            R.id.canasta_team24_name,
            R.id.canasta_team25_name,
            R.id.canasta_team26_name,
            R.id.canasta_team27_name,
            R.id.canasta_team28_name,
            R.id.canasta_team29_name,
            R.id.canasta_team30_name,
            R.id.canasta_team31_name,
            R.id.canasta_team32_name,
            R.id.canasta_team33_name,
            R.id.canasta_team34_name,
            R.id.canasta_team35_name,
            R.id.canasta_team36_name,
            R.id.canasta_team37_name,
            R.id.canasta_team38_name,
            R.id.canasta_team39_name,
            R.id.canasta_team40_name,
            R.id.canasta_team41_name,
            R.id.canasta_team42_name,
            R.id.canasta_team43_name,
            R.id.canasta_team44_name,
            R.id.canasta_team45_name,
            R.id.canasta_team46_name,
            R.id.canasta_team47_name,
            R.id.canasta_team48_name,
            R.id.canasta_team49_name,
            R.id.canasta_team50_name,
            R.id.canasta_team51_name,
            R.id.canasta_team52_name,
            R.id.canasta_team53_name,
            R.id.canasta_team54_name,
            R.id.canasta_team55_name,
            R.id.canasta_team56_name,
            R.id.canasta_team57_name,
            R.id.canasta_team58_name,
            R.id.canasta_team59_name,
            R.id.canasta_team60_name,
            R.id.canasta_team61_name,
            R.id.canasta_team62_name,
            R.id.canasta_team63_name,
            R.id.canasta_team64_name,
            R.id.canasta_team65_name,
            R.id.canasta_team66_name,
            R.id.canasta_team67_name,
            R.id.canasta_team68_name,
            R.id.canasta_team69_name
    };


    /**
     * Header status images indexed directly by bracket.size, so size must lie in 0 to 3 or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private final int[] statusIconIds = {
            R.drawable.icn_t0,
            R.drawable.icn_t1,
            R.drawable.icn_t2,
            R.drawable.icn_t3
    };


    /**
     * Builds or rebinds one row in a fixed order: header, join button, places, matches, then team
     * slots. The team section's counter is shared by the participant pass, the seat pass and the
     * final hiding pass, so those three must run in that order. Each section sets visibility and
     * click state on every slot it touches, because a recycled convertView arrives carrying the
     * previous bracket's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positions past the end get a freshly inflated, unbound layout instead of a getItem
        // lookup, which would fail for an index outside the list.
        if (position >= getCount() ) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return convertView;
        }

        // Fetched before any view work; the convertView passed in may belong to another bracket
        // and is rewritten below.
        Bracket bracket = getItem(position);

        if (convertView == null) {
            // Inflated with the parent for layout params but not attached, since the ListView
            // attaches rows itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        }


        // Tags the row with its bracket so code holding only the view can recover the bound item.
        convertView.setTag(bracket);

        // The cell background is applied only when the list holds more than one bracket; with a
        // single entry the layout keeps its own background.
        if (getCount() > 1) {
            convertView.setBackgroundResource(R.drawable.skat_cell);
        }

        // Drops row-level click handling a recycled view may carry; taps are served by the join
        // button and team rows inside.
        convertView.setClickable(false);
        convertView.setFocusable(false);
        convertView.setOnClickListener(null);

        TextView header = (TextView)convertView.findViewById(R.id.canasta_tournamententry_header);
        // Header text is the DataManager-formatted value of groupCount, courtCount, tableCount,
        // lapCount and pointLimit, then four spaces, then the bracket name; finalStandings picks
        // which formatter builds the first part.
        header.setText((finalStandings ? DataManager.getInstance().formatDateDotted(bracket.groupCount,bracket.courtCount,bracket.tableCount,bracket.lapCount,bracket.pointLimit) : DataManager.getInstance().formatTime(bracket.groupCount,bracket.courtCount,bracket.tableCount,bracket.lapCount,bracket.pointLimit)) + "    " + bracket.name);
        ImageView statusIcon =  (ImageView)convertView.findViewById(R.id.canasta_tournamententry_header_status);


        // Picks one of four status images by bracket.size; see statusIconIds for the allowed
        // range.
        statusIcon.setImageResource(statusIconIds[bracket.size]);

        Button button = (Button)convertView.findViewById(R.id.canasta_tournamententry_button_join);
        // Label reflects membership: registered when the bracket is active, participate otherwise.
        button.setText(bracket.active ? R.string.registered : R.string.participate);
        // Hidden for sizes above 2 and whenever the list has one bracket or fewer; for example
        // size 1 in a list of three shows the button, size 3 hides it.
        button.setVisibility(bracket.size > 2 || getCount() <= 1 ? View.GONE : View.VISIBLE);
        // The bracket rides on the button's tag so the click handler reads the bracket bound in
        // this pass, not one captured from an earlier bind.
        button.setTag(bracket);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bracket bracket = (Bracket)v.getTag();
                // Repeats the size limit of the visibility rule, so a bracket with size above 2
                // never launches the detail screen from this button.
                if(bracket.size <= 2) {
                    Intent intent = new Intent(getContext(), CanastaDetailTournamentActivity.class);
                    // The detail screen receives the bracket id under the extra key tournamentid.
                    intent.putExtra("tournamentid", bracket.bracketId);
                    getContext().startActivity(intent);
                }

            }
        });

        // Shows one place row per seedOrder entry, capped at ten slots; rows at or past
        // seedOrder's size are hidden.
        for(int r = 0; r < placeLayoutIds.length; r++) {
            RelativeLayout l = (RelativeLayout)convertView.findViewById(placeLayoutIds[r]);

            if (bracket.seedOrder.size() > r) {
                // Seats are matched to places by index; a place past the end of seats gets null.
                Seat seat = (bracket.seats.size() > r) ? bracket.seats.elementAt(r) : null;
                // Uses the seat label only when a seat exists and size is 3, else the generic
                // place string; for r = 0, size 3 and a seat labelled X the text is "1. X", while
                // size 2 gives "1. " plus the place string.
                String label = (r+1) + ". " + ((seat != null & (bracket.size == 3)) ? seat.label : context.getString(R.string.place));
                TextView name = (TextView)convertView.findViewById(placeNameIds[r]);
                name.setText(label);
                // Amount comes from seedOrder at the same index, formatted as credits by
                // DataManager.
                String amount = DataManager.getInstance().formatCreditsCr(bracket.seedOrder.elementAt(r));
                TextView place = (TextView)convertView.findViewById(placeAmountIds[r]);
                place.setText(amount);

                l.setVisibility(View.VISIBLE);
            }
            else {

                l.setVisibility(View.GONE);
            }

        }


        // Fills up to thirty-two match rows from bracket.matches in list order and hides the rest.
        for(int r = 0; r < matchLayoutIds.length; r++) {
            LinearLayout l = (LinearLayout)convertView.findViewById(matchLayoutIds[r]);

            if (bracket.matches.size() > r) {
                Match match = bracket.matches.elementAt(r);

                TextView description = (TextView)convertView.findViewById(matchDescriptionIds[r]);
                description.setText(match.roundName);

                // Orientation test: when seatA.number equals match.startMinute, seatA goes first;
                // otherwise seatB goes first and seatA second. A missing seatB shows an empty name
                // on whichever side it falls. Example: seatA.number 4 and startMinute 7 put
                // seatB's label on top.
                String firstName = (match.seatA.number == match.startMinute) ? match.seatA.label : match.seatB != null ? match.seatB.label : "";
                String secondName = (match.seatA.number == match.startMinute) ? match.seatB != null ? match.seatB.label : "" : match.seatA.label;
                // Scores follow the same swap as the names, so with seatB on top scoreB is shown
                // first and scoreA second, keeping each value beside its team.
                int scoreA = (match.seatA.number == match.startMinute) ? match.scoreA : match.scoreB;
                int scoreB = (match.seatA.number == match.startMinute) ? match.scoreB : match.scoreA;

                TextView firstNameView = (TextView)convertView.findViewById(matchFirstNameIds[r]);
                firstNameView.setText(firstName);
                TextView firstPointView = (TextView)convertView.findViewById(matchFirstPointIds[r]);
                firstPointView.setText(String.valueOf(scoreA));


                TextView secondNameView = (TextView)convertView.findViewById(matchSecondNameIds[r]);
                secondNameView.setText(secondName);
                TextView secondPointView = (TextView)convertView.findViewById(matchSecondPointIds[r]);
                secondPointView.setText(String.valueOf(scoreB));


                ImageView statusView = (ImageView)convertView.findViewById(matchIconIds[r]);
                // Completed matches get ic3; otherwise endMinute 3 selects ic8 and any other value
                // ic7.
                statusView.setImageResource(match.completed ? R.drawable.ic3 : (match.endMinute == 3) ? R.drawable.ic8 : R.drawable.ic7);


                ImageView status2View = (ImageView)convertView.findViewById(matchIcon2Ids[r]);

                // Second icon: ic3 when completed, ic4 shown when endMinute is positive and not 3,
                // otherwise ic4 set but INVISIBLE, so endMinute 0 or 3 leaves a blank gap of the
                // same size.
                if (match.completed) {
                    status2View.setImageResource(R.drawable.ic3);
                    status2View.setVisibility(View.VISIBLE);
                }
                else if (match.endMinute > 0 && match.endMinute != 3) {
                    status2View.setImageResource(R.drawable.ic4);
                    status2View.setVisibility(View.VISIBLE);
                }
                else {
                    status2View.setImageResource(R.drawable.ic4);
                    status2View.setVisibility(View.INVISIBLE);
                }

                l.setVisibility(View.VISIBLE);
            }
            else {

                l.setVisibility(View.GONE);
            }

        }


        // Counter is the next free team slot; it advances only for participants actually shown, so
        // skipped ones leave no gaps.
        int counter = 0;
        // Stops at seventy participants, the number of team slots, even though skipped
        // participants would have freed slots.
        for(int r = 0; r < Math.min(bracket.participants.size(),teamLayoutIds.length); r++) {

            Participant2 p = bracket.participants.elementAt(r);

            // In brackets with size below 2, qualified participants are left out; e.g.
            // participants A (qualified), B and C with size 1 fill slots 0 and 1 with B and C,
            // leaving counter at 2.
            if (p.qualified && bracket.size < 2) {
                 continue;
            }


            // Slot chosen by counter rather than r, so shown participants stay packed from slot 0.
            RelativeLayout l = (RelativeLayout)convertView.findViewById(teamLayoutIds[counter]);
            l.setVisibility(View.VISIBLE);

            TextView name = (TextView)convertView.findViewById(teamNameIds[counter]);


            name.setText(p.name);

            ImageView icon = ((ImageView)convertView.findViewById(teamIconIds[counter]));
            Resources resources = parent.getResources();
            // Icon is resolved by name at run time: seed 5 looks up drawable ic5 in the app
            // package; getIdentifier returns 0 when no such drawable exists.
            int id = resources.getIdentifier("ic"+p.seed, "drawable", parent.getContext().getPackageName());

            icon.setImageResource(id);
            icon.setVisibility(View.VISIBLE);

            // Knock mode needs roundLimit 2, size below 2, an assigned listener and a participant
            // whose name differs from the own username, compared without case; then only the name
            // text is tappable.
            if (bracket.roundLimit == 2  && bracket.size < 2 && listener != null && !p.name.equalsIgnoreCase(DataManager.getInstance().ownUsername)) {
                // Participant stored on the name view so the handler reads the one bound in this
                // pass.
                name.setTag(p);
                // Clears the row handler a recycled slot may still hold from the other branch, so
                // a tap cannot also open the user card.
                l.setOnClickListener(null);
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Participant2 p = (Participant2)v.getTag();
                        if (p != null ) {
                            new StringBuilder("trying to knock on team ").append(p.name);
                            listener.onKnock(p.name);
                        }
                    }
                });
            }
            else {
                // Other rows clear the name's tag and handler so a recycled knock handler cannot
                // fire, and make the whole row open the user card.
                name.setTag(null);
                name.setOnClickListener(null);

                // Name copied into a final local so the anonymous listener can capture it.
                final String username = p.name;

                l.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new StringBuilder("onclick : ").append(username);
                        Intent intent = new Intent(getContext(), ReadCardActivity.class);
                        // User card screen gets the participant name under the username extra.
                        intent.putExtra("username", username  );

                        // get user if already in our userlist
                        User user = DataManager.getInstance().getUserByName(username);

                        // create simple user
                        if (user == null) {
                            // Names not in the user list get a new User with state 0, so
                            // selectedUser always points at the tapped name rather than an earlier
                            // choice.
                            User simpleUser = new User(username);
                            simpleUser.setState(0);
                            DataManager.getInstance().selectedUser = simpleUser;
                        }
                        else {
                            DataManager.getInstance().selectedUser = user;
                        }

                        // The disable_write_button extra is added whenever DataManager does not
                        // report invisible; its value is the same string as its key.
                        if (!DataManager.getInstance().isInvisible()) {
                            intent.putExtra("disable_write_button", "disable_write_button");
                        }
                        // selectedUser is already replaced at this point, before the card screen
                        // is launched.
                        getContext().startActivity(intent);
                    }
                });
            }

            // Only reached for shown participants; skipped ones leave through continue first.
            counter++;
        }

       // Brackets with size below 2 list their seats after the participants, in the team slots
       // still free.
       if (bracket.size < 2) {
            // number of team rows already filled by participants
            int shownTeams = counter;
            // Capped at the slots still free, seventy minus shownTeams, so counter never passes
            // the last index; e.g. 68 participants shown leave room for only two seats.
            for(int r = 0; r < Math.min(bracket.seats.size(),teamLayoutIds.length-shownTeams); r++) {

                Seat seat = bracket.seats.elementAt(r);

                RelativeLayout l = (RelativeLayout)convertView.findViewById(teamLayoutIds[counter]);
                l.setVisibility(View.VISIBLE);

                TextView name = (TextView)convertView.findViewById(teamNameIds[counter]);

                String label = seat.label;
                name.setText(label);
                // Seat rows take no taps; tag and both handlers are cleared in case the recycled
                // slot last held a participant.
                name.setTag(null);
                name.setOnClickListener(null);
                l.setOnClickListener(null);

                ImageView icon = ((ImageView)convertView.findViewById(teamIconIds[counter]));
                // Seats show no icon image, but the icon view itself stays visible.
                icon.setImageDrawable(null);
                icon.setVisibility(View.VISIBLE);

                counter++;
            }
       }



        // Hides every team slot from counter to 69 so rows left over from a previously bound
        // bracket disappear.
        for(int r = counter; r < teamLayoutIds.length; r++) {
            RelativeLayout l = (RelativeLayout)convertView.findViewById(teamLayoutIds[r]);
            l.setVisibility(View.GONE);
        }





        // Returns the reused or newly inflated view, now bound to this position's bracket.
        return convertView;
    }



}
