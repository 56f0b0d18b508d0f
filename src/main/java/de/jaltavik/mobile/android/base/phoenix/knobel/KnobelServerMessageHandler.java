/*
 * Decodes game messages from the game service, applies them to the shared KnobelGameManager
 * singleton and then asks the open game screen to redraw. onRawData reads a message type, then
 * reads the fields that type carries in a fixed order. From them it updates players, seats, dice,
 * round, state and timer, and it sometimes opens the game screen, plays a sound or sends an
 * acknowledgement. onRankingData and onStatisticData fill per-category ranking and statistic
 * caches held in this handler's own fields. The two event callbacks keep the manager's dialog
 * listener in step with pending dialogs.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;

import java.io.DataInputStream;
import java.util.Vector;

public class KnobelServerMessageHandler implements GameServiceClient.ServiceDataHandler
{
    private static final String TAG = KnobelServerMessageHandler.class.getName();

    /**
     * Maps an incoming ranking or statistic category code to a slot in the parallel arrays below:
     * code 10 uses slot 0, 4 uses slot 1 and 1 uses slot 2. Any code not listed falls back to slot
     * 0.
     */
    final int[] rankingTypes = { 10, 4, 1 };
    /**
     * Per category, the own ranking summary and the ranking entry list that onRankingData
     * rebuilds.
     */
    final KnobelScoreSheet[] ownRankings = new KnobelScoreSheet[3];
    final Vector[] ownRankingLists = new Vector[3];
    /**
     * Per category, the own statistic summary and its list of game entries. onStatisticData fills
     * these only when the statistic's player name matches the own username.
     */
    final KnobelScoreSheet[] ownStatistics = new KnobelScoreSheet[3];
    final Vector[] ownStatisticLists = new Vector[3];
    /**
     * A single summary and list shared by every other player's statistics, so each foreign
     * statistic message replaces the previous one, whatever its category.
     */
    final Vector<KnobelScoreSheet> foreignStatisticList = new Vector<KnobelScoreSheet>();
    final KnobelScoreSheet foreignStatistic = new KnobelScoreSheet();
    /**
     * Fills every slot of the four category arrays so the data callbacks can write into them
     * without null checks.
     */
    public KnobelServerMessageHandler()
    {
        for (int i = 0; i < ownRankingLists.length; i++)
        {
            ownRankingLists[i] = new Vector();
            ownRankings[i] = new KnobelScoreSheet();
            ownStatisticLists[i] = new Vector();
            ownStatistics[i] = new KnobelScoreSheet();
        }
    }

    /**
     * Reads one message: an int type, then the type-specific fields. Each case must read in the
     * server's exact field order, because the stream has no field markers and one read too many or
     * too few shifts every later field. Any exception while reading or applying ends the message
     * early, and the board is still refreshed below.
     */
    @Override
    public final void onRawData(DataInputStream instream)
    {
        KnobelGameManager manager = KnobelGameManager.getInstance();

        try
        {
            int messageType = instream.readInt();
            // Once the game is closed (state 10), every message except a new-game message (100) is
            // dropped. This return also skips the board refresh at the end.
            if(manager.state == 10 && messageType != 100)
            {
                new StringBuilder("received request(").append(messageType).append(") for a closed knobel-game");
                return;
            }
            else if(manager.active == false)
            {
                // The first message accepted while inactive opens the game screen in a new task,
                // whatever its type.
                manager.active = true;
                Intent gameIntent = new Intent(DataManager.getInstance().getContext(), KnobelGameActivity.class);
                gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DataManager.getInstance().getContext().startActivity(gameIntent);
            }
            else if(messageType == 100)
            {
                // For a new game on an already active manager, the reorder flag brings an existing
                // game screen instance to the front instead of stacking another one.
                Intent gameIntent = new Intent(DataManager.getInstance().getContext(), KnobelGameActivity.class);
                gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                DataManager.getInstance().getContext().startActivity(gameIntent);
            }

            switch(messageType)
            {
                case 100:
                    // Type 100 starts a new game: the overlays and menus of a visible game screen
                    // are hidden before the players are reloaded.
                    if(manager.activity != null)
                    {
                        KnobelGameActivity ma = manager.activity;
                        ma.selectButton.setVisibility(View.INVISIBLE);
                        ma.selectView.setVisibility(View.INVISIBLE);
                        ma.tournamentMenuLayout.setVisibility(View.GONE);
                        ma.messageEditLayout.setVisibility(View.INVISIBLE);
                        ma.endLayout.setVisibility(View.INVISIBLE);
                        ma.newGameLayout.setVisibility(View.INVISIBLE);
                        ma.jackpot.setVisibility(View.INVISIBLE);
                    }

                    // Field order for 100: player count, that many user ids, pending table id,
                    // timer duration, status text, message, timed flag, turn count and remaining
                    // dice. Ids not found among the connection's users are skipped, so players and
                    // seats can end up shorter than the count.
                    int cnt = instream.readInt();
                    manager.reset();
                    for(int i = 0; i < cnt; i++)
                    {
                        Table user = manager.connection.findById(instream.readInt(), manager.connection.users);
                        if(user != null)
                        {
                            manager.players.addElement(user);
                            manager.seats.addElement(new KnobelScoreSheet(user.tableId));
                            // Clearing unused and ranked undoes the marks that message 310 sets on
                            // a player who left.
                            user.unused = false;
                            user.ranked = false;
                        }
                    }
                    // The pending entry is looked up among tables, not users. Its amount steers
                    // the ranking requests below, and its rate chooses the end state in message
                    // 210.
                    manager.pendingPlayer = manager.connection.findById(instream.readInt(),
                                            manager.connection.tables);
                    manager.timer.duration = instream.readInt();
                    manager.setStatusText(instream.readUTF());
                    // When the pending amount is above zero, a ranking request is sent for every
                    // seated player except the own user, who is recognised by tableId equal to
                    // ownUserId.
                    for(int i = 0; i < manager.players.size(); i++)
                    {
                        Table user = manager.players.elementAt(i);
                        if((manager.pendingPlayer.amount > 0) && (user.tableId != DataManager.getInstance().ownUserId))
                            ConnectionService.getConnection().heartbeat.getMyPlayerRanking(user.title, 5);
                    }

                    manager.message = instream.readUTF();
                    manager.timed = instream.readBoolean();
                    manager.turnCount = instream.readInt();
                    manager.remainingDice = instream.readInt();
                    // State 0 is the state this handler uses when no move is granted. Game actions
                    // stay disabled until a 110 or 160 message gives the own user a turn.
                    manager.state = 0;
                    if(manager.activity != null)
                    {
                        manager.activity.enableGameActions(false, false);
                        manager.activity.hideKeyboard();
                    }

                    // Acknowledges the new game by sending type 100 back. The buffer is shared, so
                    // it is reset and written while holding the output lock. A send failure is
                    // ignored and the rest of the message is still processed.
                    try
                    {
                        synchronized (manager.output)
                        {
                            manager.buffer.reset();
                            manager.output.writeInt(100);
                            manager.connection.sendServiceData(manager.buffer);
                        }
                    }
                    catch(Exception e)
                    {
                    }

                    // The game text is cleared, and the first pending dialog, if there is one,
                    // becomes the manager's listener.
                    manager.text = "";
                    Dialog2 listener = DataManager.getInstance().getFirstPendingDialog();
                    if(listener != null)
                        manager.setListener(listener);
                    break;

                // Type 105 rebuilds players and seats like 100, but it does not touch the screen
                // or the player flags and sends no acknowledgement. Its field order differs: the
                // message comes before remaining dice, and there is no timed flag and no turn
                // count. Timed is switched on when the message lists more than one player id,
                // counted before lookup, so an id that is not found still counts.
                case 105:
                    int cnt2 = instream.readInt();
                    manager.reset();
                    for(int i = 0; i < cnt2; i++)
                    {
                        Table user = manager.connection.findById(instream.readInt(), manager.connection.users);
                        if(user != null)
                        {
                            manager.players.addElement(user);
                            manager.seats.addElement(new KnobelScoreSheet(user.tableId));
                        }
                    }
                    manager.pendingPlayer = manager.connection.findById(instream.readInt(),
                                            manager.connection.tables);
                    manager.timer.duration = instream.readInt();
                    manager.setStatusText(instream.readUTF());
                    manager.message = instream.readUTF();
                    manager.remainingDice = instream.readInt();
                    for(int i = 0; i < manager.players.size(); i++)
                    {
                        Table user = manager.players.elementAt(i);
                        if((manager.pendingPlayer.amount > 0) && (user.tableId != DataManager.getInstance().ownUserId))
                            ConnectionService.getConnection().heartbeat.getMyPlayerRanking(user.title, 5);
                    }
                    if(cnt2 > 1)
                        manager.timed = true;
                    Dialog2 listener2 = DataManager.getInstance().getFirstPendingDialog();
                    if(listener2 != null)
                        manager.setListener(listener2);
                    manager.state = 0;
                    break;

                // Type 110 starts a turn in round 0 and clears all dice and selections. Only when
                // the current player is the own user does the message carry a dice list, so that
                // read must stay inside the check. A value of -1 marks an empty slot and is
                // dropped; for example, the list 3, -1, 5 yields dice values 3 and 5.
                case 110:
                    manager.round = 0;
                    manager.currentPlayer = manager.connection.findById(instream.readInt(),
                                            manager.connection.users);
                    manager.setStatusText(instream.readUTF());
                    manager.clearDice();
                    manager.selectedDice.removeAllElements();
                    manager.diceValues.removeAllElements();
                    if(manager.currentPlayer.tableId == DataManager.getInstance().ownUserId)
                    {
                        int cnt3 = instream.readInt();
                        for(int i = 0; i < cnt3; i++)
                        {
                            int die = instream.readInt();
                            if(die != -1)
                                manager.diceValues.addElement(die);
                        }
                        // State 1 lets the own user act. The beep plays only when at least two
                        // players are seated, a screen is open and game sound is on.
                        manager.state = 1;
                        if((manager.players != null) && (manager.players.size() > 1) && (manager.activity != null) && DataManager.getInstance().soundInGames)
                        {
                            MediaPlayer m = MediaPlayer.create(manager.activity, R.raw.piep_single);
                            m.setVolume(1.0F, 1.0F);
                            m.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public final void onCompletion(final MediaPlayer mediaplayer)
                                {
                                    // Clearing the listener first makes this callback run once.
                                    // The player is released one second after playback ends,
                                    // without holding up the thread that delivers this callback.
                                    mediaplayer.setOnCompletionListener(null);
                                    DataManager.getInstance().uiHandler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public final void run()
                                        {
                                            mediaplayer.release();
                                        }
                                    }, 1000L);
                                }
                            });
                            m.start();
                        }
                    }
                    else
                        manager.state = 0;
                    // Game actions are enabled only for state 1, and the cup image is reset to its
                    // first frame for the new turn.
                    if(manager.activity != null)
                    {
                        manager.activity.enableGameActions(manager.state == 1, false);
                        manager.activity.cup.setBackgroundResource(R.drawable.knobel_cuproll_f01);
                    }
                    manager.startTimer();
                    break;

                // Type 120 reports a shake in round 2. Unlike 110, it reads the dice list whatever
                // the current player, dropping empty slots (-1) before loadDice places the values.
                case 120:
                    manager.round = 2;
                    manager.currentPlayer = manager.connection.findById(instream.readInt(),
                                            manager.connection.users);
                    manager.setStatusText(instream.readUTF());
                    manager.clearDice();
                    manager.diceValues.removeAllElements();
                    int cnt8 = instream.readInt();
                    for(int i = 0; i < cnt8; i++)
                    {
                        int die = instream.readInt();
                        if(die != -1)
                            manager.diceValues.addElement(die);
                    }
                    manager.loadDice();
                    if(manager.currentPlayer.tableId == DataManager.getInstance().ownUserId)
                    {
                        // For the own user, the next state is stored in pendingState rather than
                        // state (4 here, 6 in round 3) and both action flags are enabled. Other
                        // players get 0.
                        manager.pendingState = 4;
                        if(manager.activity != null)
                            manager.activity.enableGameActions(true, true);
                    }
                    else
                        manager.pendingState = 0;
                    manager.playShakeAnimation();
                    break;

                // Type 130 mirrors 120 for round 3, but only the second action flag is enabled for
                // the own user.
                case 130:
                    manager.round = 3;
                    manager.currentPlayer = manager.connection.findById(instream.readInt(),
                                            manager.connection.users);
                    manager.setStatusText(instream.readUTF());
                    manager.clearDice();
                    manager.diceValues.removeAllElements();
                    int cnt9 = instream.readInt();
                    for(int i = 0; i < cnt9; i++)
                    {
                        int die = instream.readInt();
                        if(die != -1)
                            manager.diceValues.addElement(die);
                    }
                    manager.loadDice();
                    if(manager.currentPlayer.tableId == DataManager.getInstance().ownUserId)
                    {
                        manager.pendingState = 6;
                        if(manager.activity != null)
                            manager.activity.enableGameActions(false, true);
                    }
                    else
                        manager.pendingState = 0;
                    manager.playShakeAnimation();
                    break;

                // Type 135 carries no dice, only the current player and status text, and then
                // plays the shake animation with pendingState 0.
                case 135:
                    manager.currentPlayer = manager.connection.findById(instream.readInt(),
                                            manager.connection.users);
                    manager.setStatusText(instream.readUTF());
                    manager.pendingState = 0;
                    manager.playShakeAnimation();
                    break;

                // Type 140 is the round-1 shake. Its pendingState is 0 whoever the current player
                // is.
                case 140:
                	manager.round = 1;
                	manager.currentPlayer = manager.connection.findById(instream.readInt(), manager.connection.users);
                    manager.setStatusText(instream.readUTF());
                	manager.clearDice();
                	manager.diceValues.removeAllElements();
                	int cnt6 = instream.readInt();
                	for(int i = 0; i < cnt6; i++)
                    {
                        int die = instream.readInt();
                        if(die != -1)
                            manager.diceValues.addElement(die);
                    }
                	manager.loadDice();
                	manager.pendingState = 0;
                    manager.playShakeAnimation();
                	break;
                // Type 150 replaces the dice and the selection without changing round or state.
                // Dice are written by index into manager.dice, so the count sent must not exceed
                // that array's length.
                case 150:
                    manager.currentPlayer = manager.connection.findById(instream.readInt(), manager.connection.users);
                    manager.setStatusText(instream.readUTF());
                    manager.clearDice();
                    int resultCup = instream.readInt();
                    for(int i = 0; i < resultCup; i++)
                        manager.dice[i] = instream.readInt();

                    manager.selectedDice.removeAllElements();
                    int synCount = instream.readInt();
                    for(int i = 0; i < synCount; i++)
                        manager.selectedDice.addElement(instream.readInt());
                    break;
                // Type 160 resumes a turn with an explicit round. For the own user, state follows
                // the round: 1 gives 2, 2 gives 4 and any other value gives 6; for example, round
                // 3 yields state 6 and restarts the timer. For other players, state and timer are
                // left unchanged.
                case 160:
                    manager.currentPlayer = manager.connection.findById(instream.readInt(), manager.connection.users);
                    manager.round = instream.readInt();
                    manager.setStatusText(instream.readUTF());
                    manager.clearDice();
                    int count = instream.readInt();
                    for(int i = 0; i < count; i++)
                        manager.dice[i] = instream.readInt();

                    manager.selectedDice.removeAllElements();
                    int selected = instream.readInt();
                    for(int i = 0; i < selected; i++)
                        manager.selectedDice.addElement(instream.readInt());

                    if(manager.currentPlayer.tableId == DataManager.getInstance().ownUserId)
                    {
                        if(manager.round == 1)
                            manager.state = 2;
                        else if(manager.round == 2)
                            manager.state = 4;
                        else
                            manager.state = 6;
                        manager.startTimer();
                    }
                    break;

                // Type 200 replaces all 19 score cells of the seat with the given player id, in
                // cell order.
                case 200:
                    int idx = 0;
                    KnobelScoreSheet seat = manager.getSeat(instream.readInt());
                    for(idx = 0; idx < 19; idx++)
                    {
                        seat.scores[idx] = instream.readInt();
                        new StringBuilder().append(idx).append(" >  ").append(seat.scores[idx]);
                    }
                    break;

                // Type 210 ends the game with a final text. A pending entry with a rate above zero
                // leads to state 9; otherwise state becomes 10 unless it is already 11. State 10
                // makes the check at the top drop every later message except 100.
                case 210:
                    manager.text = instream.readUTF();
                    if(manager.pendingPlayer.rate > 0)
                        manager.state = 9;
                    else if(manager.state != 11)
                        manager.state = 10;
                    if(manager.activity != null)
                        manager.activity.enableGameActions(false, false);
                    manager.stopTimer();
                    manager.currentPlayer = null;
                    break;

                // Type 220 ends the game, shows the status text as the game text and sets state 8.
                case 220:
                    manager.setStatusText(instream.readUTF());
                    manager.text = manager.statusText;
                    manager.state = 8;
                    if(manager.activity != null)
                    {
                        manager.activity.enableGameActions(false, false);
                        if(!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser())
                        {
                            // show the invitation dialog only every few finished games
                            DataManager dataManager = DataManager.getInstance();
                            // With an interval of 3, the counter reaches 3 on the third finished
                            // game, the interstitial is shown and counting restarts from 0. An
                            // interval of 0 or less shows it every time.
                            dataManager.invitationCounter++;
                            if(dataManager.invitationCounter >= dataManager.invitationInterval)
                            {
                                dataManager.invitationCounter = 0;
                                DataManager.getInterstitialManager(manager.activity).show(false);
                            }
                        }
                    }
                    manager.stopTimer();
                    manager.currentPlayer = null;
                    break;

                case 230:
                    manager.setStatusText(instream.readUTF());
                    break;

                // Type 240 announces a jackpot. The jackpot view appears only when the winning
                // table id is the own user id, while the applause plays for anyone with a screen
                // open and game sound on.
                case 240:
                    KnobelGameActivity activity;
                    int tableId = instream.readInt();
                    manager.setStatusText(instream.readUTF());
                    activity = manager.activity;
                    if(activity != null)
                    {
                        if(tableId == DataManager.getInstance().ownUserId)
                            activity.jackpot.setVisibility(View.VISIBLE);
                        if(DataManager.getInstance().soundInGames)
                        {
                            MediaPlayer m = MediaPlayer.create(activity, R.raw.applaus);
                            // The player releases itself as soon as playback ends.
                            m.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public final void onCompletion(MediaPlayer m)
                                {
                                    m.release();
                                }
                            });

                            m.start();
                        }
                    }
                    break;

                // Type 300 moves a reconnected player's seat from the old id to the new one. Only
                // the first seat holding the old id is changed, and if none matches, the seats
                // stay as they were.
                case 300:
                    String username = instream.readUTF();
                    int idOld = instream.readInt();
                    int idNew = instream.readInt();
                    boolean set = false;
                    for(int i = 0; i < manager.seats.size(); i++)
                    {
                        KnobelScoreSheet user = manager.seats.elementAt(i);
                        if(user.playerId == idOld)
                        {
                            user.playerId = idNew;
                            set = true;
                            break;
                        }
                    }

                    if(set)
                        new StringBuilder().append("> knobel : user(").append(username).append(") reconnected in current game.");
                    else
                        new StringBuilder().append("> knobel : user(").append(username).append(") reconnected in current game but an error occured.");
                    break;

                // Type 310 marks a player who left: the seat is flagged ranked and the user
                // unused, and the next 100 message clears both flags.
                case 310:
                    int id = instream.readInt();
                    manager.setStatusText(instream.readUTF());
                    manager.getSeat(id).ranked = true;
                    manager.connection.findById(id, manager.connection.users).unused = true;
                    break;

                default:
                    new StringBuilder().append("# knobel : unknown request(").append(messageType).append(")");
                    break;
            }
        }
        catch(Exception e)
        {
        }

        // Runs after every accepted message, even after a failed read, so the screen shows
        // whatever part of the message was applied.
        if(manager.activity != null)
            manager.activity.refreshBoard();
    }

    /**
     * A newly added dialog becomes the manager's listener at once, replacing any previous one.
     */
    @Override
    public final void onEventAdded(Dialog2 event)
    {
        KnobelGameManager.getInstance().setListener(event);
    }

    /**
     * Clears the listener only if the removed dialog is the current one. Removing any other dialog
     * changes nothing, and the message button is refreshed only when a listener was dropped.
     */
    @Override
    public final void onEventRemoved(Dialog2 event)
    {
        KnobelGameManager manager = KnobelGameManager.getInstance();
        if(manager.listener == event)
        {
            manager.listener = null;
            if(manager.activity != null)
                manager.activity.updateEdenMessageButton();
        }
    }

    /**
     * Reads one ranking category: type code, own name, position, games, points and average, then a
     * counted list of entries with id, name, games, points and average. The category's list is
     * cleared first, so a failed read leaves it partly filled. Entries get 1-based positions. If
     * the own username appears in the list (ignoring case), its position overwrites the header's
     * seatIndex; for example, own name as the third entry gives seatIndex 3.
     */
    @Override
    public final void onRankingData(DataInputStream instream)
    {
        try
        {
            int messageType = instream.readInt();
            int index = 0;
            for (int i = 0; i < rankingTypes.length; i++)
            {
                if (rankingTypes[i] == messageType)
                {
                    index = i;
                    break;
                }
            }

            ownRankings[index].playerName = instream.readUTF();
            ownRankings[index].seatIndex = instream.readInt();
            ownRankings[index].games = instream.readInt();
            ownRankings[index].draws = instream.readInt();
            ownRankings[index].average = instream.readFloat();
            new StringBuilder().append("> own ranking : ").append(ownRankings[index].draws).append(" points in ").append(ownRankings[index].games).append(" games.");
            ownRankingLists[index].removeAllElements();
            int count = instream.readInt();
            for (int i = 0; i < count; i++)
            {
                int itemId = instream.readInt();
                String itemName = instream.readUTF();
                int itemGames = instream.readInt();
                int itemDraws = instream.readInt();
                float itemAverage = instream.readFloat();
                ownRankingLists[index].addElement(new KnobelScoreSheet(itemId, itemName, itemGames, itemDraws, itemAverage, messageType, i + 1 ));
                if (DataManager.getInstance().ownUsername.equalsIgnoreCase(itemName))
                    ownRankings[index].seatIndex = i + 1;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads one statistic: type code, description, player name, wins, losses and rating, then a
     * counted list of games. Each game holds an id, a games value, nine ints, four name/score
     * pairs and a finished flag. The summary goes to the category's own slot when the name matches
     * the own username, and to the single foreign slot otherwise.
     */
    @Override
    public final void onStatisticData(DataInputStream instream)
    {
        KnobelScoreSheet seat;
        Vector statisticList;
        int points;
        int games;
        try
        {
            int messageType = instream.readInt();
            int index = 0;
            for (int i = 0; i < rankingTypes.length; i++)
            {
                if (rankingTypes[i] == messageType)
                {
                    index = i;
                    break;
                }
            }

            String description = instream.readUTF();
            String playerName = instream.readUTF();
            int wins = instream.readInt();
            int losses = instream.readInt();
            float rating = instream.readFloat();
            boolean ownStatistic = DataManager.getInstance().ownUsername.equalsIgnoreCase(playerName);
            seat = ownStatistic ? ownStatistics[index] : foreignStatistic;
            seat.title = description;
            seat.playerName = playerName;
            seat.wins = wins;
            seat.losses = losses;
            seat.rating = rating;

            statisticList = ownStatistic ? ownStatisticLists[index] : foreignStatisticList;
            statisticList.clear();

            games = 0;
            points = 0;
            int count = instream.readInt();
            for (int i = 0; i < count; i++)
            {
                int itemId = instream.readInt();
                int itemGames = instream.readInt();
                int score1 = instream.readInt();
                int score2 = instream.readInt();
                int score3 = instream.readInt();
                int score4 = instream.readInt();
                int score5 = instream.readInt();
                int score6 = instream.readInt();
                int score7 = instream.readInt();
                int score8 = instream.readInt();
                int score9 = instream.readInt();

                Vector names = new Vector();
                Vector scores = new Vector();
                for( int k = 0; k < 4; ++k )
                {
                    String user = instream.readUTF();
                    int score = instream.readInt();
                    names.addElement(user);
                    scores.addElement(score);
                    // Every pair whose name matches the statistic's player adds its score to
                    // points and one to games; for example, scores 12 and 7 in two games give
                    // draws 19 and games 2.
                    if(playerName.equalsIgnoreCase(user))
                    {
                        points += score;
                        games++;
                    }
                }

                boolean finished = instream.readBoolean();
                statisticList.addElement(new KnobelScoreSheet(messageType, ownStatistics[index].playerName, itemId, itemGames, score1, score2, score3, score4, score5, score6, score7, score8, score9, names, scores, finished));
            }

            // The summary's draws and games are derived from the list, not read from the stream.
            seat.draws = points;
            seat.games = games;
            new StringBuilder().append("received ").append(count).append(" statistic entries for user(").append(playerName).append("), description(").append(description).append(")");
        }
        catch (Exception e)
        {
        }
    }
}
