package de.jaltavik.mobile.android.base.skat;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.skat.data.GameScore;
import de.jaltavik.mobile.android.base.skat.data.SkatForeignGameListData;

import java.util.Vector;

/**
 * Activity for showing an ingame statistic score.
 *
 */
public class SkatInGameStatisticActivity extends ListActivity
{
    /** Tag for the log messages */
    private static final String TAG = SkatInGameStatisticActivity.class.getName();

    /** Entries for the score table */
    Vector<GameScore> entries;

    /** Adapter for displaying the entries */
    GameStatAdapter adapter;

    /** Actual game to display (price or pub) */
    boolean prize = false;

    /** List data */
    private SkatForeignGameListData listData;

    /**
     * Two modes, chosen by the "header_data" extra: without it the score list of the running game
     * is shown; with it another game's rounds are requested and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // no window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // no status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // set the layout
        setContentView(R.layout.skat_ingame_statistic);

        // avoid automatic highlighting in the list view
        getListView().setItemsCanFocus(false);

        // get the list data and eventually load data
        listData = getIntent().getParcelableExtra("header_data");
        // A missing extra means the running game is shown.
        if(listData == null)
        {
            // it's actually the current game that is displayed
            // determine whether the current game is prize or pub
            prize = DataManager.getInstance().skatGame.skatGame.prizeLevel > 0;

            // get the entries from the skat game
            entries = (Vector<GameScore>)DataManager.getInstance().skatGame.skatGame.gameScores.clone();

            // duplicate the last entry and fill the header with the player names
            if(entries.size() > 0)
            {
                // This adds to the clone only, so the game's own gameScores list keeps its size.
                entries.add(entries.lastElement());
                // The first entry supplies the header names, so its playerNames must hold at least
                // three entries.
                GameScore header = entries.elementAt(0);

                // Names go into the header set that the visibility switch at the end of onCreate
                // will show.
                if(prize)
                {
                    ((TextView)findViewById(R.id.skat_ingame_stat_playername0_prize)).setText(header.playerNames.get(0));
                    ((TextView)findViewById(R.id.skat_ingame_stat_playername1_prize)).setText(header.playerNames.get(1));
                    ((TextView)findViewById(R.id.skat_ingame_stat_playername2_prize)).setText(header.playerNames.get(2));
                }
                else
                {
                    ((TextView)findViewById(R.id.skat_ingame_stat_playername0_pub)).setText(header.playerNames.get(0));
                    ((TextView)findViewById(R.id.skat_ingame_stat_playername1_pub)).setText(header.playerNames.get(1));
                    ((TextView)findViewById(R.id.skat_ingame_stat_playername2_pub)).setText(header.playerNames.get(2));
                }
            }
            else
            {
                // on error, this view will be empty
                entries.add(0, new GameScore());
            }

            Log.d(TAG, "list has entries: " + entries.size());

            // set the adapter and scroll to the end of the list
            adapter = new GameStatAdapter(this, R.layout.skat_ingame_statisticlist_entry, entries, prize);
            setListAdapter(adapter);
            // The count includes the duplicated last entry, so this scrolls to the bottom of the
            // list.
            getListView().smoothScrollToPosition(adapter.getCount());
        }
        else
        {
            // it's not the current but another game
            // determine whether the current game is prize or pub
            prize = listData.rules > 0;

            // get the entries from the skat game
            entries = DataManager.getInstance().skatGame.roundStatistics;

            // The adapter wraps roundStatistics itself, not a copy. Clearing that vector before
            // the request therefore empties this list as well.
            adapter = new GameStatAdapter(this, R.layout.skat_ingame_statisticlist_entry, entries, prize);
            setListAdapter(adapter);

            // load the game from server
            SkatManager game = DataManager.getInstance().skatGame;
            String playerName = listData.playerName;
            int rules = listData.rules;
            int roundId = listData.roundId;
            try
            {
                Log.d(TAG, "sendGetGameList: playerName(" + playerName + "), rules(" + rules + "), roundId(" + roundId + ")");
                game.inGameStatisticView = this;
                game.roundStatistics.clear();
                // The buffer must be reset before writing, or bytes from an earlier request would
                // be sent too. The payload order is roundId, playerName, then rules.
                game.outBuffer.reset();
                game.outStream.writeInt(roundId);
                game.outStream.writeUTF(playerName);
                // Rules go out one higher than stored, e.g. 0 is sent as 1.
                game.outStream.writeInt(rules + 1);
                SkatManager.sendSkatRequest(136, 0, game.outBuffer);
            }
            catch(Exception e)
            {
                Log.e(TAG, "sendGetGameList: playerName(" + playerName + "), rules(" + rules + ")", e);
            }
            // The shared vector was cleared above, so the list must be told to redraw whether or
            // not the send succeeded.
            adapter.notifyDataSetChanged();
        }

        // get the header layouts
        LinearLayout pubHeader = (LinearLayout)findViewById(R.id.skat_ingame_stat_headerlayout_pub);
        LinearLayout prizeHeader = (LinearLayout)findViewById(R.id.skat_ingame_stat_headerlayout_prize);

        // Exactly one of the two header layouts is visible, matching the prize flag used by the
        // adapter.
        if(prize)
        {
            pubHeader.setVisibility(View.GONE);
            prizeHeader.setVisibility(View.VISIBLE);
        }
        else
        {
            pubHeader.setVisibility(View.VISIBLE);
            prizeHeader.setVisibility(View.GONE);
        }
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
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        ((MainApplication)getApplication()).trackScreen("SkatInGameStatisticActivity");
        super.onStart();
    }

    /**
     * Click handler from the layout; the view argument is unused.
     */
    public void hide(View view)
    {
        finish();
    }
}
