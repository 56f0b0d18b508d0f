/*
 * Binds a list of GameScore entries to the rows of a Skat score sheet, using one of two layout
 * sets chosen by the prizeMode flag given at construction. The last position is drawn as a totals
 * row, and each earlier position as a single game row with its number, base value, flags, game
 * value and player columns. In prize mode the totals row scans the items between the first and the
 * last for passed games and the last played one. It then adds fixed per-game winnings and losses
 * to each player's points. Each call sets the visibility of all six layouts, so a recycled row
 * never keeps the layout of the position it showed before.
 */
package de.jaltavik.mobile.android.base.skat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.skat.data.GameScore;

import java.util.List;

final class GameStatAdapter extends ArrayAdapter<GameScore> {

    private final int layoutResId; // ressource id
    /**
     * Set once in the constructor; getView shows either the prize layouts or the public layouts
     * and hides the other set entirely.
     */
    private final boolean prizeMode; // true = prize mode
    private static final String TAG = SkatStatisticAdapter.class.getName();

    // layoutResId = layot ressource id
    // itemList = items in the list (GameScore)

    public GameStatAdapter(Context context, int layoutResId, List<GameScore> itemList, boolean prize_mode) {
        // The list is handed to ArrayAdapter, so getCount and getItem in getView read it directly,
        // and its last element is the one drawn as the totals row.
        super(context, layoutResId, itemList);
        this.layoutResId = layoutResId;
        this.prizeMode = prize_mode;
    }

    /**
     * Tells the list that not every row is enabled; isEnabled is not overridden, so the
     * per-position answer comes from ArrayAdapter.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Inflates a row only when convertView is null and otherwise reuses it, then rewrites every
     * text and visibility the chosen branch uses, because a reused row still holds the values of
     * its previous position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;

        // A position past the end gets a freshly inflated row with nothing bound to it, instead of
        // reading an item that does not exist.
        if (position >= this.getCount()) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(this.layoutResId, parent, false);
            new StringBuilder("getView ERROR: ").append(position).append(" >= ").append(this.getCount());
            return row;
        }

        final GameScore item = getItem(position);

        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(this.layoutResId, parent, false);
        } else {
            row = convertView;
        }

        LinearLayout header_layout_pub = (LinearLayout) row.findViewById(R.id.skat_ingame_stat_headerlayout_pub);
        LinearLayout header_layout_prize = (LinearLayout) row.findViewById(R.id.skat_ingame_stat_headerlayout_prize);
        LinearLayout publayout = (LinearLayout) row.findViewById(R.id.skat_ingame_stat_publayout);
        LinearLayout prizelayout = (LinearLayout) row.findViewById(R.id.skat_ingame_stat_prizelayout);
        LinearLayout bottomlayout_pub = (LinearLayout) row.findViewById(R.id.skat_ingame_stat_bottomlayout_pub);
        LinearLayout bottomlayout_prize = (LinearLayout) row.findViewById(R.id.skat_ingame_stat_bottomlayout_prize);

        // Set to 1 only when the list has more than two items; with two or fewer, every totals
        // value below falls back to 0 in prize mode or to an empty string in public mode, and the
        // per-player lists are never read.
        int num_player = getCount() > 2 ? 1 : 0;

        // Prize mode hides the three public layouts before choosing between the totals row and a
        // game row.
        if (this.prizeMode) {
            header_layout_pub.setVisibility(View.GONE);
            publayout.setVisibility(View.GONE);
            bottomlayout_pub.setVisibility(View.GONE);

            // prize mode
            if ((position + 1) >= this.getCount()) {
                // bottom layout
                prizelayout.setVisibility(View.GONE);
                // Only the last position reaches here, e.g. position 4 in a list of 5; it shows
                // the totals layout and hides the game-row and header layouts.
                header_layout_prize.setVisibility(View.GONE);
                bottomlayout_prize.setVisibility(View.VISIBLE);

                // compute result
                int nipp = 0;
                // compute_item starts as the last item itself and is replaced by each game in
                // positions 1 through count-2 whose base value is not 0, so it ends as the last
                // game that was not passed; position 0 is not scanned. Example: with 5 items whose
                // positions 1 to 3 have base values 18, 0 and 0, nipp ends at 2 and compute_item
                // is the item at position 1.
                GameScore compute_item = item;
                for (int i = 1; i < this.getCount() - 1; i++) {
                    GameScore score_temp = getItem(i);
                    if (score_temp.getBaseValue() == 0) { // gepasst
                        nipp++;
                    } else {
                        compute_item = score_temp;
                    }
                }

                // Each player's total starts at the points stored on compute_item; winnings and
                // losses are added to it below.
                final int[] resultSum = {(num_player != 0 ? compute_item.playerPoints.get(0) : 0),
                        (num_player != 0 ? compute_item.playerPoints.get(1) : 0), (num_player != 0 ? compute_item.playerPoints.get(2) : 0)};

                // numerical results
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p1_prize)).setText("" + (num_player != 0 ? compute_item.playerPoints.get(0) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p1_g_prize)).setText("" + (num_player != 0 ? compute_item.wonGames.get(0) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p1_v_prize)).setText("" + (num_player != 0 ? compute_item.lostGames.get(0) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p2_prize)).setText("" + (num_player != 0 ? compute_item.playerPoints.get(1) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p2_g_prize)).setText("" + (num_player != 0 ? compute_item.wonGames.get(1) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p2_v_prize)).setText("" + (num_player != 0 ? compute_item.lostGames.get(1) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p3_prize)).setText("" + (num_player != 0 ? compute_item.playerPoints.get(2) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p3_g_prize)).setText("" + (num_player != 0 ? compute_item.wonGames.get(2) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p3_v_prize)).setText("" + (num_player != 0 ? compute_item.lostGames.get(2) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_gepasst_prize)).setText(String.valueOf(nipp));

                // winnings
                int temp_ap1 = 0;
                if (num_player != 0) {
                    // Winnings are 50 per won game minus 50 per lost game; e.g. 3 won and 1 lost
                    // gives 100, and more losses than wins give a negative amount.
                    temp_ap1 = 50 * (compute_item.wonGames.get(0) - compute_item.lostGames.get(0));
                }
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p1_w_prize)).setText(String.valueOf(temp_ap1));
                if (this.prizeMode) {
                    resultSum[0] += temp_ap1;
                }
                int temp_ap2 = 0;
                if (num_player != 0) {
                    temp_ap2 = 50 * (compute_item.wonGames.get(1) - compute_item.lostGames.get(1));
                }
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p2_w_prize)).setText(String.valueOf(temp_ap2));
                if (this.prizeMode) {
                    resultSum[1] += temp_ap2;
                }
                int temp_ap3 = 0;
                if (num_player != 0) {
                    temp_ap3 = 50 * (compute_item.wonGames.get(2) - compute_item.lostGames.get(2));
                }
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p3_w_prize)).setText(String.valueOf(temp_ap3));
                if (this.prizeMode) {
                    resultSum[2] += temp_ap3;
                }

                // losses
                int spielOnly = 0;
                if (num_player != 0) {
                    // spielOnly is the number of lost games summed over all three players.
                    spielOnly = compute_item.lostGames.get(0) + compute_item.lostGames.get(1) + compute_item.lostGames.get(2);
                }
                // Each player gets 40 for every game lost by the other two; e.g. lost games 1, 2
                // and 0 give spielOnly 3 and amounts 80, 40 and 120 for players 1, 2 and 3.
                int temp_an1 = 40 * (spielOnly - (num_player != 0 ? compute_item.lostGames.get(0) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p1_l_prize)).setText(String.valueOf(temp_an1));
                if (this.prizeMode) {
                    // With 100 points, winnings of 100 and 80 from losses, player 1's total shown
                    // below is 280.
                    resultSum[0] += temp_an1;
                }
                int temp_an2 = 40 * (spielOnly - (num_player != 0 ? compute_item.lostGames.get(1) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p2_l_prize)).setText(String.valueOf(temp_an2));
                if (this.prizeMode) {
                    resultSum[1] += temp_an2;
                }
                int temp_an3 = 40 * (spielOnly - (num_player != 0 ? compute_item.lostGames.get(2) : 0));
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p3_l_prize)).setText(String.valueOf(temp_an3));
                if (this.prizeMode) {
                    resultSum[2] += temp_an3;
                }

                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p1_sum_prize)).setText("" + resultSum[0]);
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p2_sum_prize)).setText("" + resultSum[1]);
                ((TextView) row.findViewById(R.id.skat_ingame_bottom_p3_sum_prize)).setText("" + resultSum[2]);

            } else {
                // Every position before the last becomes a single game row. In it, mit and ohne
                // stay blank unless above 0, and only the declarer's column (index 0, 1 or 2) gets
                // points, won and lost games; the other two show --- and empty fields.
                prizelayout.setVisibility(View.VISIBLE);
                header_layout_prize.setVisibility(View.GONE);
                bottomlayout_prize.setVisibility(View.GONE);

                // Backgrounds cycle in threes starting at position 1: positions 1 and 4 use rows1,
                // 2 and 5 use rows2, 3 and 6 use rows3. Position 0 gives -1 under Java's remainder
                // and so also gets rows3.
                prizelayout.setBackgroundResource((position - 1) % 3 == 0 ? R.drawable.skat_stats_rows1 : ((position - 1) % 3 == 1 ? R.drawable.skat_stats_rows2 : R.drawable.skat_stats_rows3));

                ((TextView) row.findViewById(R.id.skat_ingame_stat_spielnumber_prize)).setText(String.valueOf(position)); // Spiel Nummer
                TextView grundwert_textview = (TextView) row.findViewById(R.id.skat_ingame_stat_grundwert_prize);
                // A base value of 0 shows "E", any other base value is shown as its number.
                if (item.getBaseValue() == 0) {
                    grundwert_textview.setText("E");
                } else {
                    grundwert_textview.setText("" + item.getBaseValue());
                }  // Grundwert
                // mit
                ((TextView) row.findViewById(R.id.skat_ingame_stat_mit_prize)).setText("" + ((item.mit > 0) ? item.mit : ""));
                // ohne
                ((TextView) row.findViewById(R.id.skat_ingame_stat_ohne_prize)).setText("" + ((item.ohne > 0) ? item.ohne : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_hand_prize)).setText("" + ((item.hand) ? "x" : "")); // hand
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schneider_prize)).setText("" + ((item.schneider) ? "x" : "")); // schneider
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schneiderangesagt_prize)).setText("" + ((item.schneiderAngesagt) ? "x" : "")); // schneiderangesagt
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schwarz_prize)).setText("" + ((item.schwarz) ? "x" : "")); // schwarz
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schwarzangesagt_prize)).setText("" + ((item.schwarzAngesagt) ? "x" : "")); // schwarzangesagt
                ((TextView) row.findViewById(R.id.skat_ingame_stat_ouvert_prize)).setText("" + ((item.ouvert) ? "x" : "")); // ouvert
                ((TextView) row.findViewById(R.id.skat_ingame_stat_plus_prize)).setText("" + ((item.gameValue > 0) ? item.gameValue : "")); // +
                ((TextView) row.findViewById(R.id.skat_ingame_stat_minus_prize)).setText("" + ((item.gameValue < 0) ? item.gameValue : "")); // -
                // Player 1
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p1_prize)).setText("" + ((item.declarer == 0) ? item.playerPoints.get(0) : "---"));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p1_g_prize)).setText("" + ((item.declarer == 0) ? item.wonGames.get(0) : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p1_v_prize)).setText("" + ((item.declarer == 0) ? item.lostGames.get(0) : ""));
                // Player 2
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p2_prize)).setText("" + ((item.declarer == 1) ? item.playerPoints.get(1) : "---"));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p2_g_prize)).setText("" + ((item.declarer == 1) ? item.wonGames.get(1) : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p2_v_prize)).setText("" + ((item.declarer == 1) ? item.lostGames.get(1) : ""));
                // Player 3
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p3_prize)).setText("" + ((item.declarer == 2) ? item.playerPoints.get(2) : "---"));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p3_g_prize)).setText("" + ((item.declarer == 2) ? item.wonGames.get(2) : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_p3_v_prize)).setText("" + ((item.declarer == 2) ? item.lostGames.get(2) : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_gepasst_prize)).setText("" + ((item.getBaseValue() == 0) ? "x" : "")); // gepasst

            }
        } else {
            //  public mode
            header_layout_prize.setVisibility(View.GONE);
            // Public mode hides all three prize layouts before choosing between the totals row and
            // a game row.
            prizelayout.setVisibility(View.GONE);
            bottomlayout_prize.setVisibility(View.GONE);

            // The last position shows each player's points as stored on the last item itself,
            // without scanning earlier games; with fewer than three items the three fields are
            // left empty.
            if ((position + 1) >= this.getCount()) {
                // bottom layout
                publayout.setVisibility(View.GONE);
                header_layout_pub.setVisibility(View.GONE);
                bottomlayout_pub.setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.skat_ingame_stat_bottom_player1_pub)).setText("" + (num_player != 0 ? item.playerPoints.get(0) : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_bottom_player2_pub)).setText("" + (num_player != 0 ? item.playerPoints.get(1) : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_bottom_player3_pub)).setText("" + (num_player != 0 ? item.playerPoints.get(2) : ""));
            } else {
                publayout.setVisibility(View.VISIBLE);
                header_layout_pub.setVisibility(View.GONE);
                // Below, a base value above 0 is shown as its number, and any other as D when
                // isDurchmarsch is true or R otherwise; each player column shows points only for
                // the declarer, with --- for the other two.
                bottomlayout_pub.setVisibility(View.GONE);
                // Same three-step background cycle as in prize mode, using the public drawables.
                publayout.setBackgroundResource((position - 1) % 3 == 0 ? R.drawable.skat_stats_rows1_pub : ((position - 1) % 3 == 1 ? R.drawable.skat_stats_rows2_pub : R.drawable.skat_stats_rows3_pub));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_spielnumber_pub)).setText(String.valueOf(position));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_grundwert_pub)).setText(item.getBaseValue() > 0 ? "" + item.getBaseValue() : (item.isDurchmarsch() ? "D" : "R")); // Grundwert
                ((TextView) row.findViewById(R.id.skat_ingame_stat_mit_pub)).setText("" + ((item.mit > 0) ? item.mit : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_ohne_pub)).setText("" + ((item.ohne > 0) ? item.ohne : ""));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_hand_pub)).setText("" + ((item.hand) ? "x" : "")); // hand
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schneider_pub)).setText("" + ((item.schneider) ? "x" : "")); // schneider
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schneiderangesagt_pub)).setText("" + ((item.schneiderAngesagt) ? "x" : "")); // schneiderangesagt
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schwarz_pub)).setText("" + ((item.schwarz) ? "x" : "")); // Schwarz
                ((TextView) row.findViewById(R.id.skat_ingame_stat_schwarzangesagt_pub)).setText("" + ((item.schwarzAngesagt) ? "x" : "")); // schwarzangesagt
                ((TextView) row.findViewById(R.id.skat_ingame_stat_ouvert_pub)).setText("" + ((item.ouvert) ? "x" : "")); // ouvert
                ((TextView) row.findViewById(R.id.skat_ingame_stat_contra_pub)).setText("" + ((item.contra) ? "x" : "")); // contra
                ((TextView) row.findViewById(R.id.skat_ingame_stat_re_pub)).setText("" + ((item.re) ? "x" : "")); // re
                ((TextView) row.findViewById(R.id.skat_ingame_stat_ramsch_pub)).setText("" + ((item.ramsch) ? "x" : "")); // ramsch
                ((TextView) row.findViewById(R.id.skat_ingame_stat_bock_pub)).setText("" + ((item.bock) ? "x" : "")); // bock
                ((TextView) row.findViewById(R.id.skat_ingame_stat_plus_pub)).setText("" + ((item.gameValue > 0) ? item.gameValue : "")); // +
                ((TextView) row.findViewById(R.id.skat_ingame_stat_minus_pub)).setText("" + ((item.gameValue < 0) ? item.gameValue : "")); // -
                ((TextView) row.findViewById(R.id.skat_ingame_stat_player1_pub)).setText("" + ((item.declarer == 0) ? item.playerPoints.get(0) : "---"));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_player2_pub)).setText("" + ((item.declarer == 1) ? item.playerPoints.get(1) : "---"));
                ((TextView) row.findViewById(R.id.skat_ingame_stat_player3_pub)).setText("" + ((item.declarer == 2) ? item.playerPoints.get(2) : "---"));
            }
        }
        return row;
    }
}
