/*
 * Runs the bidding panel of the Skat game screen. It looks up its header, option buttons and 36
 * direct-value buttons from the activity's layout, repaints the option buttons from integer state
 * fields, and computes a game value from those states and the held cards. Callers set the state
 * fields and cards, then call refreshStateButtons to repaint and computeGameValue to get the
 * value, which is also kept in gameValue. A nonzero fixedValue overrides the computation entirely.
 */
package de.jaltavik.mobile.android.base.skat.data;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.skat.SkatGameActivity;

import java.util.Vector;

public class BidPanel
{
    private static final String TAG = BidPanel.class.getName();
    /**
     * Every *State field uses these codes: 0 shows the active drawable; 1 shows the disabled
     * drawable and disables the button; any other value shows the pressed drawable.
     * computeGameValue treats only 2 as selected.
     */
    private final int stateActive       = 0;
    private final int stateDisabled     = 1;
    private final int statePressed      = 2;

    public int selectedBid;
    
    /**
     * Filled in the constructor from ids named skatgame_reiz_directbutton0 to
     * skatgame_reiz_directbutton35; each button's tag must hold an integer string for
     * updateDirectButtons.
     */
    public final Button                 directButtons[] = new Button[36];
    private int[]                     directValues    = new int[36];

    private final ImageButton         clubsButton, spadesButton, heartsButton, diamondsButton,
                                grandButton, nullButton;
    private final Button              handButton, schneiderButton, schwarzButton, offenButton;
    
    private final TextView      header;
    public final Button         greenButton, redButton, acceptButton;

    public int clubsState, spadesState, heartsState, diamondsState, grandState,
                   nullState, handState, schneiderState, schwarzState, offenState, acceptState;
    /**
     * When nonzero, computeGameValue returns this value as is and ignores all states and cards.
     */
    public int fixedValue = 0;
    public int gameValue;
    
    /**
     * Must be assigned before computeGameValue runs for a suit or grand game, since hasCard scans
     * it; null games and the no-game case never read it.
     */
    public Vector<SkatCard> cards;

    public SkatGameActivity activity;
    
    /**
     * Every view is found with findViewById, so the activity's content view must already contain
     * all these ids.
     */
    public BidPanel(SkatGameActivity activity)
    {
        this.activity = activity;
        this.header = (TextView)activity.findViewById(R.id.skatgame_reiz_header);
        this.greenButton = (Button)activity.findViewById(R.id.skatgame_reiz_greenbutton);
        this.redButton = (Button)activity.findViewById(R.id.skatgame_reiz_redbutton);
        this.clubsButton = (ImageButton)activity.findViewById(R.id.skatgame_reiz_button_kreuz);
        this.spadesButton = (ImageButton)activity.findViewById(R.id.skatgame_reiz_button_pik);
        this.heartsButton = (ImageButton)activity.findViewById(R.id.skatgame_reiz_button_herz);
        this.diamondsButton = (ImageButton)activity.findViewById(R.id.skatgame_reiz_button_karo);
        this.grandButton = (ImageButton)activity.findViewById(R.id.skatgame_reiz_button_grand);
        this.nullButton = (ImageButton)activity.findViewById(R.id.skatgame_reiz_button_null);
        this.handButton = (Button)activity.findViewById(R.id.skatgame_reiz_button_hand);
        this.schneiderButton = (Button)activity.findViewById(R.id.skatgame_reiz_button_schneider);
        this.schwarzButton = (Button)activity.findViewById(R.id.skatgame_reiz_button_schwarz);
        this.offenButton = (Button)activity.findViewById(R.id.skatgame_reiz_button_offen);
        this.acceptButton = (Button)activity.findViewById(R.id.skatgame_reiz_acceptbutton);

        // Looks each direct button up by resource name rather than by a fixed id, so the layout
        // must define all 36 names with suffixes 0 to 35.
        for (int i = 0; i < 0+36; i++)
        {
            int id = activity.getResources().getIdentifier(
                    "skatgame_reiz_directbutton" + i,
                    "id",
                    activity.getPackageName());

            this.directButtons[i] = (Button) activity
                    .findViewById(id);
        }
    }
    
    /**
     * Expects at least two names: index 0 labels the green button and index 1 the red one.
     */
    public final void setButtonTexts(String[] buttonsetNames)
    {
        this.greenButton.setText(buttonsetNames[0]);
        this.redButton.setText(buttonsetNames[1]);

        // An empty first name hides both buttons; the red button copies the green button's
        // visibility, so its own text never decides whether it shows.
        int visibility = buttonsetNames[0].length() > 0 ? View.VISIBLE : View.INVISIBLE;
        this.greenButton.setVisibility(visibility);
        this.redButton.setVisibility(this.greenButton.getVisibility());
    }

    public final void setHeaderText(String text)
    {
        this.header.setText(text);
    }

    /**
     * Clears each direct button's pressed look and colours it against the selected value; for
     * example, with 48 selected, a button tagged 50 turns red and one tagged 48 turns green.
     */
    public final void updateDirectButtons(int selectedBidValue)
    {
        for (int i = 0; i < 0+36; i++)
        {
            this.directButtons[i].setPressed(false);
            // Zero means nothing is selected, so all buttons go back to white and their tags are
            // not parsed.
            if (selectedBidValue == 0)
            {
                this.directButtons[i].setTextColor(Color.WHITE);
            }
            else
            {
                // Integer.parseInt throws NumberFormatException if a tag is not a plain integer
                // string.
                int value = Integer.parseInt((String) this.directButtons[i].getTag());
                int color = value > selectedBidValue ? Color.RED : Color.GREEN;
                this.directButtons[i].setTextColor(color);
            }
        }
    }
    
    /**
     * Applies the same state-to-drawable mapping to all eleven option buttons, so it must be
     * called after changing any state field for the screen to match.
     */
    public final void refreshStateButtons()
    {
        this.clubsButton.setBackgroundResource(this.clubsState == 0 ? R.drawable.button_big_blue_active : this.clubsState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        // Only state 1 disables; a pressed button in state 2 stays enabled.
        this.clubsButton.setEnabled(this.clubsState == 1 ? false : true);
        this.spadesButton.setBackgroundResource(this.spadesState == 0 ? R.drawable.button_big_blue_active : this.spadesState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.spadesButton.setEnabled(this.spadesState == 1 ? false : true);
        this.heartsButton.setBackgroundResource(this.heartsState == 0 ? R.drawable.button_big_blue_active : this.heartsState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.heartsButton.setEnabled(this.heartsState == 1 ? false : true);
        this.diamondsButton.setBackgroundResource(this.diamondsState == 0 ? R.drawable.button_big_blue_active : this.diamondsState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.diamondsButton.setEnabled(this.diamondsState == 1 ? false : true);
        this.grandButton.setBackgroundResource(this.grandState == 0 ? R.drawable.button_big_blue_active : this.grandState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.grandButton.setEnabled(this.grandState == 1 ? false : true);
        this.nullButton.setBackgroundResource(this.nullState == 0 ? R.drawable.button_big_blue_active : this.nullState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.nullButton.setEnabled(this.nullState == 1 ? false : true);
        this.handButton.setBackgroundResource(this.handState == 0 ? R.drawable.button_big_blue_active : this.handState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.handButton.setEnabled(this.handState == 1 ? false : true);
        this.schneiderButton.setBackgroundResource(this.schneiderState == 0 ? R.drawable.button_big_blue_active : this.schneiderState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.schneiderButton.setEnabled(this.schneiderState == 1 ? false : true);
        this.schwarzButton.setBackgroundResource(this.schwarzState == 0 ? R.drawable.button_big_blue_active : this.schwarzState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.schwarzButton.setEnabled(this.schwarzState == 1 ? false : true);
        this.offenButton.setBackgroundResource(this.offenState == 0 ? R.drawable.button_big_blue_active : this.offenState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.offenButton.setEnabled(this.offenState == 1 ? false : true);
        this.acceptButton.setBackgroundResource(this.acceptState == 0 ? R.drawable.button_big_blue_active : this.acceptState == 1 ? R.drawable.button_big_blue_disabled : R.drawable.button_big_blue_pressed);
        this.acceptButton.setEnabled(this.acceptState == 1 ? false : true);
    }
    
    /**
     * Linear scan of cards for a card with exactly this weight; stops at the first match and
     * returns false for an empty vector.
     */
    private boolean hasCard(int weight)
    {
        boolean found = false;
        for (int i = 0; i < this.cards.size(); i++)
        {
            if (this.cards.get(i).weight == weight)
            {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Takes the first selected game in the order clubs, spades, hearts, diamonds, grand, null and
     * starts from its base number. For suit and grand games it multiplies that number by a factor
     * built from a run of top cards plus the hand, schneider, schwarz and offen options. Null
     * games get a fixed number instead, and the result is both stored in gameValue and returned.
     */
    public final int computeGameValue()
    {
        if (this.fixedValue == 0)
        {
            // Stays 0 when no game button is in state 2; that case goes to the null branch below
            // and yields 0 unless hand or offen is selected.
            int modifier = 0;
            // For suits this is the weight where the run continues after weights 15 to 12: 31, 30,
            // 29 or 28, then stepped down by 4.
            int gf = 0;

            /* Welches Spiel? */
            if      (this.clubsState == 2)    { modifier = 12; gf = 31; }   // Kreuz
            else if (this.spadesState == 2)   { modifier = 11; gf = 30; }   // Pik
            else if (this.heartsState == 2)   { modifier = 10; gf = 29; }   // Herz
            else if (this.diamondsState == 2) { modifier = 9;  gf = 28; }   // Karo
            else if (this.grandState == 2)    { modifier = 24; }            // Grand
            else if (this.nullState == 2)     { modifier = 23; }            // Null
            
            if (modifier > 0 && modifier != 23) // no null
            {
                // Equals the run length plus one. The run is of held cards when 15 is held and of
                // missing cards when it is not, so a run of one gives 2.
                int factor;

                // Spitzen zaehlen //
                if (hasCard(15))
                {
                    if (hasCard(14))
                    {
                        factor = 3;
                        if (hasCard(13))
                        {
                            factor = 4;
                            if (hasCard(12))
                            {
                                // Holding all of 15 to 12 gives 5; grand stops here, while suit
                                // games keep counting below.
                                factor = 5;

                                if (modifier >= 9 && modifier <= 12) // no grand, no null
                                {
                                    // in Viererschritten weiterzaehlen, 12-15 ueberspringen
                                    while (hasCard(gf))
                                    {
                                        // Example: clubs holding 15, 14, 13, 12, 31 and 27 but not
                                        // 23 reaches factor 7 before options.
                                        factor++;
                                        gf -= 4;
                                        // Weights 12 to 15 were already counted, so the step skips
                                        // over them; for clubs the sequence is 31, 27, 23, 19, 11,
                                        // 7, 3, -1.
                                        if (gf >= 12 && gf <= 15) gf -= 4;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        factor = 2;
                    }
                }
                else
                {
                    // Mirror branch for a hand without 15: counts how many of 14, 13, 12 and then
                    // the suit weights are missing in a row.
                    if (!hasCard(14))
                    {
                        factor = 3;
                        if (!hasCard(13))
                        {
                            factor = 4;
                            if (!hasCard(12))
                            {
                                factor = 5;
                                if (modifier >= 9 && modifier <= 12)
                                {
                                    // Stops at the first held weight or once gf falls below 0.
                                    while (!hasCard(gf) && gf >= 0)
                                    {
                                        factor++;
                                        gf -= 4; 
                                        if (gf >= 12 && gf <= 15) gf -= 4;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        factor = 2;
                    }
                }

                // Faktoren //
                if (this.handState == 2)
                {
                    // Options only add while stacked: schneider counts only with hand, schwarz
                    // only with schneider, and offen only with schwarz. For example, hand plus
                    // schneider adds 3.
                    factor++;
                    if (this.schneiderState == 2)
                    {
                        factor+=2;
                        if (this.schwarzState == 2)
                        {
                            factor+=2;
                            if (this.offenState == 2)
                            {
                                factor++;
                            }
                        }
                    }
                }

                // Example: clubs with 15 and 14 but not 13 gives factor 3, so 12 * 3 = 36, or 48
                // with hand selected.
                modifier *= factor;
            }
            else // Null oder kein Spiel
            {
                // Reached for null (23) and for no game (0). Hand gives 35, hand with offen gives
                // 59 and offen alone gives 46; otherwise 23 or 0 is kept.
                if (this.handState == 2)
                {
                    modifier = (this.offenState == 2) ? 59 : 35;
                }
                else if (this.offenState == 2)
                {
                    modifier = 46;
                }
            }

            this.gameValue = modifier;
        }
        else
        {
            this.gameValue = this.fixedValue;
        }

        return this.gameValue;
    }
}
