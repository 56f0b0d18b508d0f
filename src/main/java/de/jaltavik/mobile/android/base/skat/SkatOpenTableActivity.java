package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * Activity for the opening of tables.
 *
 */
public class SkatOpenTableActivity extends Activity implements SkatManager.RequestObserver
{
    /** Name of the class for logging */
    private static final String className = SkatOpenTableActivity.class.getName();

    /** The game process of the user */
    private SkatManager game;

    /** LinearLayout object field */
    private LinearLayout pubLayout, dskvLayout;

    /** Button fields */
    private final Button[] kindButtons   = new Button[4];
    /**
     * Array sizes match the button counts, and a button's tag is its index in its array.
     */
    private final Button[] pubAmountButtons = new Button[3];
    private final Button[] amountButtons = new Button[3];
    private final Button[] playerNumberButtons = new Button[2];

    /** Progress dialog while opening a table */
    private ProgressDialog progressDialog;

    /** Currently parameters selected by the user */
    private int selectedKind, selectedPubAmount,selectedAmount, selectedPlayerNumber;

    /** True while the user waits for opening of table */
    private boolean opening;

    /**
     * Index 0 is highlighted in every group, so open() always has a value for each selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the layout
        setContentView(R.layout.skat_open_table);

        // get the game process
        game = DataManager.getInstance().skatGame;

        // get the layouts
        pubLayout  = (LinearLayout)findViewById(R.id.skat_open_table_select_pub_layout);
        dskvLayout = (LinearLayout)findViewById(R.id.skat_open_table_select_dskv_layout);

        // get the button fields
        kindButtons[0]   = (Button)findViewById(R.id.skat_open_table_select_kind0);
        kindButtons[1]   = (Button)findViewById(R.id.skat_open_table_select_kind1);
        kindButtons[2]   = (Button)findViewById(R.id.skat_open_table_select_kind2);
        kindButtons[3]   = (Button)findViewById(R.id.skat_open_table_select_kind3);
        pubAmountButtons[0] = (Button)findViewById(R.id.skat_open_table_select_pub_amount0);
        pubAmountButtons[1] = (Button)findViewById(R.id.skat_open_table_select_pub_amount1);
        pubAmountButtons[2] = (Button)findViewById(R.id.skat_open_table_select_pub_amount2);
        amountButtons[0] = (Button)findViewById(R.id.skat_open_table_select_amount0);
        amountButtons[1] = (Button)findViewById(R.id.skat_open_table_select_amount1);
        amountButtons[2] = (Button)findViewById(R.id.skat_open_table_select_amount2);
        playerNumberButtons[0] = (Button)findViewById(R.id.skat_open_table_select_playerNumber0);
        playerNumberButtons[1] = (Button)findViewById(R.id.skat_open_table_select_playerNumber1);

        // initial highlighting
        highlightKind(0);
        highlightPubAmount(0);
        highlightAmount(0);
        highlightPlayerNumber(0);

        opening = false;
    }

    @Override
    protected void onStart()
    {
        ((MainApplication)getApplication()).trackScreen("SkatOpenTableActivity");
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // This pairs with addObserver in onResume, so no request notification reaches a stopped
        // activity.
        game.removeObserver(this);
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        // this screen is the current one
        DataManager.getInstance().setCurrentActivity(this);

        // if connected, logout
        if(ConnectionService.getConnection().isDisconnected())
        {
            DataManager.getInstance().logout();
        }
        else if(DataManager.getInstance().hasOpenInvites())
        {
            DataManager.getInstance().showPaymentActivity(this);
        }
        else
        {
            // The activity observes the game only on this branch, not when it logs out or shows
            // invites.
            game.addObserver(this);
        }
        super.onResume();
    }

    /**
     * The tag must be a String holding a decimal index. Otherwise the cast or parseInt throws. The
     * same holds for the other select handlers.
     */
    public void selectPlayerNumber(View view)
    {
        // get the tag of the calling button
        int tag = Integer.parseInt((String)view.getTag());

        // highlight
        highlightPlayerNumber(tag);
    }

    public void selectAmount(View view)
    {
        // get the tag of the calling button
        int tag = Integer.parseInt((String)view.getTag());

        // highlight
        highlightAmount(tag);
    }

    public void selectKind(View view)
    {
        // get the tag of the calling button
        int tag = Integer.parseInt((String)view.getTag());

        // highlight
        highlightKind(tag);
    }

    public void selectPubAmount(View view)
    {
        // get the tag of the calling button
        int tag = Integer.parseInt((String)view.getTag());

        // highlight
        highlightPubAmount(tag);
    }

    /**
     * All buttons are reset and then one is pressed. Kind 2 shows the pub amounts, kind 3 the dskv
     * layout, and kinds 0 and 1 hide both. An index outside 0..3 presses nothing but is still
     * stored.
     */
    private void highlightKind(int kind)
    {
        // reset all kind button backgrounds
        kindButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
        kindButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        kindButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        kindButtons[3].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);

        switch(kind)
        {
            case 0:
                kindButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
                pubLayout.setVisibility(View.GONE);
                dskvLayout.setVisibility(View.GONE);
                break;
            case 1:
                kindButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
                pubLayout.setVisibility(View.GONE);
                dskvLayout.setVisibility(View.GONE);
                break;
            case 2:
                kindButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
                pubLayout.setVisibility(View.VISIBLE);
                dskvLayout.setVisibility(View.GONE);
                break;
            case 3:
                kindButtons[3].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
                pubLayout.setVisibility(View.GONE);
                dskvLayout.setVisibility(View.VISIBLE);
                break;
        }
        selectedKind = kind;
    }

    /**
     * An index outside 0..2 leaves every button unpressed but is still stored.
     */
    private void highlightPubAmount(int index)
    {
        // reset all backgrounds
        pubAmountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
        pubAmountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        pubAmountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);

        switch(index)
        {
            case 0:
                pubAmountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
                break;
            case 1:
                pubAmountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
                break;
            case 2:
                pubAmountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
                break;
      }
        selectedPubAmount = index;
    }

    private void highlightAmount(int index)
    {
        // reset all backgrounds
        amountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
        amountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        amountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);

        switch(index)
        {
            case 0:
                amountButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
                break;
            case 1:
                amountButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
                break;
            case 2:
                amountButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
                break;
      }
        selectedAmount = index;
    }

    private void highlightPlayerNumber(int index)
    {
        // reset all backgrounds
        playerNumberButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
        playerNumberButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);

        switch(index)
        {
            case 0:
                playerNumberButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
                break;
            case 1:
                playerNumberButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
                break;
      }
        selectedPlayerNumber = index;
    }

    /**
     * Kinds 0 and 1 open a normal table with message 700. Kinds 2 and 3 need enough credits and
     * send message 707.
     */
    public void open(View view)
    {
        // only one try of opening a table is allowed
        if(!opening)
        {
            // When the user is not invisible, the advantages screen opens for every kind if
            // unrestricted, and for kinds 2 and 3 if restricted. So the credit branch below runs
            // only for invisible users.
            if(!DataManager.getInstance().isInvisible() && (!DataManager.getInstance().isRegularUser() || selectedKind > 1))
            {
                DataManager.getInstance().openAdvantages(R.string.Advantage_LiveSkat, this);
            }
            else if(selectedKind <= 1)
            {
                // send a request to open a normal table
                opening = true;
                try
                {
                    // If the dialog cannot be shown, progressDialog keeps its earlier value. The
                    // request is still sent.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
                }
                catch(Exception e)
                {
                    // on illegal activity context, just don't show the dialog
                }

                // send open table request
                Window window = getWindow();
                // A request is sent only in the joining state. In any other state the call is
                // logged, the dialog is closed and opening is reset.
                if(game.isJoining())
                {
                    SkatManager.getConnection();
                    game.currentTable = null;
                    game.setWindow(window);
                    game.setStatus(7);
                    game.outBuffer.reset();
                    // A normal table sends an empty payload and passes the kind as the second
                    // argument.
                    SkatManager.sendSkatRequest(700, selectedKind, game.outBuffer);
                }
                else
                {
                    Log.d(className, "Error: sendOpenfalsermalTableWithKind called with status " + game.status);
                    openingFailed();
                }
            }
            else
            {
                // open a table with credits
                // calculate the missing credits to learn if opening is allowed
                int missing = (selectedKind == 2 ? (selectedPubAmount == 0 ? 1000 : (selectedPubAmount == 1 ? 2000 : 4000)) : (selectedAmount == 0 ? game.getGameLimit(0) : (selectedAmount == 1 ? game.getGameLimit(1) : game.getGameLimit(6)))) - DataManager.getInstance().getTotalUnread();

                // Zero or below means the amount is covered.
                if(missing <= 0)
                {
                    opening = true;
                    try
                    {
                        progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
                    }
                    catch(Exception e)
                    {
                        // on illegal activity context, just don't show the dialog
                    }

                    if(selectedKind == 2)
                    {
                        // open a pub table - convert kind
                        int kind = selectedPubAmount + 3;
                        Window window = getWindow();
                        if(game.isJoining())
                        {
                            SkatManager.getConnection();
                            game.currentTable = null;
                            game.setWindow(window);
                            game.setStatus(7);
                            try
                            {
                                game.outBuffer.reset();
                                // The pub payload is kind, 1, 0, sent with second argument 0.
                                // Prize sends kind, player count, 0 with argument 2.
                                game.outStream.writeInt(kind);
                                game.outStream.writeInt(1);
                                game.outStream.writeInt(0);
                                SkatManager.sendSkatRequest(707, 0, game.outBuffer);
                            }
                            catch(Exception e)
                            {
                                // request could not be written, ignore it
                            }
                        }
                        else
                        {
                            Log.d(className, "Error: sendOpenKneipeTableWithKind called with status " + game.status);
                            openingFailed();
                        }
                    }
                    else
                    {
                        // open a prize table - convert kind
                        int kind = (selectedAmount == 0 ? 0 : (selectedAmount == 1 ? 1 : 6));

                        // convert the player number
                        int pcount = selectedPlayerNumber == 0 ? 6 : 15;
                        Window window = getWindow();
                        if(game.isJoining())
                        {
                            SkatManager.getConnection();
                            game.currentTable = null;
                            game.setWindow(window);
                            game.setStatus(7);
                            try
                            {
                                game.outBuffer.reset();
                                game.outStream.writeInt(kind);
                                game.outStream.writeInt(pcount);
                                game.outStream.writeInt(0);
                                SkatManager.sendSkatRequest(707, 2, game.outBuffer);
                            }
                            catch(Exception e)
                            {
                                // request could not be written, ignore it
                            }
                        }
                        else
                        {
                            Log.d(className, "Error: sendOpenDSVTableWithKind called with status " + game.status);
                            openingFailed();
                        }
                    }
                }
                else
                {
                    // show payment activity and copy the parameters
                    Intent payIntent = new Intent(SkatOpenTableActivity.this, SelectPaymentProviderActivity.class);
                    // "needed" carries the formatted amount and "value" the raw integer as a
                    // string.
                    payIntent.putExtra("needed", DataManager.getInstance().formatCreditsCr(missing));
                    payIntent.putExtra("value", String.valueOf(missing));
                    startActivity(payIntent);
                }
            }
        }
    }

    /** A table that cannot be opened closes the waiting dialog, so another try is possible. */
    private void openingFailed()
    {
        try
        {
            progressDialog.dismiss();
        }
        catch(Exception e)
        {
            // on illegal activity context or no dialog, ignore it
        }
        opening = false;
    }

    /**
     * A failure showing the dialog does not skip the join. Opening stays true either way.
     */
    public void automatic(View view)
    {
        if(!opening)
        {
            // only one join is allowed
            opening = true;

            // send a request to game process to join automatic
            try
            {
                try
                {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
                }
                catch(Exception e)
                {
                    // on illegal activity context, just don't show the dialog
                }
                game.sendJoinAutomaticTable(getWindow());
            }
            catch(Exception e)
            {
                // join request could not be sent, ignore it
            }
        }
    }

    public void back(View view)
    {
        finish();
    }

    /**
     * Notifications arriving in the joining state are ignored. Any other state closes the dialog
     * and ends the activity.
     */
    @Override
    public final void onRequestDone(int gameAction)
    {
        // while joining, ignore the notification
        if(!game.isJoining())
        {
            // eventually, close the waiting dialog
            try
            {
                // The catch also covers a null dialog when none was ever shown.
                progressDialog.dismiss();
            }
            catch(Exception e)
            {
                // on illegal activity context, ignore it
            }

            // and finish the activity
            finish();
        }
    }
}
