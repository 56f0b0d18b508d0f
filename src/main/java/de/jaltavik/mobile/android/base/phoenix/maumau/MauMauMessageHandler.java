/*
 * Decodes binary messages from a game service and applies them to the shared MauMauGame instance,
 * then refreshes its activity. onRawData reads a request id and then, for that id, a fixed series
 * of fields in a fixed order. Every read must match the sender's layout, because a misread shifts
 * all later fields. Requests 100 and 105 rebuild the player list and set partner; later requests
 * look players up in that list and use partner. onStatisticData and onRankingData fill per-seat
 * tables whose slot comes from SEAT_ORDER, and the two dialog callbacks keep the game's event
 * listener in step with pending dialogs.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.content.Intent;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.Table;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.GameStatus;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MessageTranslator;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.PhraseTranslator;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Callbacks for one service connection. onRawData changes game state, while the statistic and
 * ranking callbacks fill only the arrays and vectors held here.
 */
public class MauMauMessageHandler implements GameServiceClient.ServiceDataHandler {

    private static final String TAG = MauMauMessageHandler.class.getName();
    /**
     * Maps a seat number to a slot in the per-seat arrays by its position. Seat 4 gives slot 0 and
     * seat 1 gives slot 3, and a seat that is not listed falls back to slot 0.
     */
    final int[] SEAT_ORDER = { 4, 5, 6, 1, 2, 3 };
    /**
     * One ranking summary per seat slot, overwritten field by field in onRankingData.
     */
    final MauMauTableData[] seatSummaries = new MauMauTableData[6];
    /**
     * Ranking rows per seat slot, each a Vector of MauMauTableData cleared and refilled in
     * onRankingData.
     */
    final Vector[] seatEntries = new Vector[6];
    /**
     * Statistic summaries per seat slot, written only when the statistic's user name equals the
     * own username, ignoring case.
     */
    final MauMauTableData[] ownSeatSummaries = new MauMauTableData[6];
    final Vector[] ownSeatEntries = new Vector[6];
    /**
     * Statistic rows for any user other than the own one. A single vector is shared by all seats,
     * so each such message replaces what the previous one left.
     */
    final Vector<MauMauTableData> otherEntries = new Vector<MauMauTableData>();
    /**
     * Summary for the latest statistic of another user, shared by all seats like otherEntries.
     */
    final MauMauTableData otherSummary = new MauMauTableData();

    /**
     * Fills all six slots up front, so the handlers can clear and assign entries without null
     * checks.
     */
    public MauMauMessageHandler() {
        for (int i = 0; i < seatEntries.length; i++) {
            seatEntries[i] = new Vector<MauMauTableData>();
            seatSummaries[i] = new MauMauTableData();
            ownSeatEntries[i] = new Vector<MauMauTableData>();
            ownSeatSummaries[i] = new MauMauTableData();
        }
    }

    @Override
    public final void onRawData(DataInputStream datastream) {

        GameStatus status1;

        MauMauGame game = MauMauGame.getInstance();

        try {
            // The request id is always the first int. Everything read after it depends on which
            // case it selects.
            final int requestId = datastream.readInt();

            // Once mode is 12, only request 100 is processed; any other request returns before
            // the activity is started and before notifyChanged.
            if ((game.mode == 12) && (requestId != 100)) {
                new StringBuilder("received request(").append(requestId).append(") for a closed bg-game");
                return;
            }

            // bring the game screen up on the first message, to the front on a new game
            if (!game.activityStarted) {
                // The flag is set before the start, so every later message takes the else-if
                // branch and a new activity is started only for request 100.
                game.activityStarted = true;

                {
                    Intent intent = new Intent(DataManager.getInstance().getContext(), MauMauGameActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a context that is
                    // not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DataManager.getInstance().getContext().startActivity(intent);
                }


            } else if (requestId == 100) {
                {
                    Intent intent = new Intent(DataManager.getInstance().getContext(), MauMauGameActivity.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance of the activity to
                    // the front instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    DataManager.getInstance().getContext().startActivity(intent);
                }
            }

            // An unknown id reads nothing more, falls to default, and still reaches
            // refreshActivity.
            switch (requestId) {
                case 300: {

                    // Field order: a game-over flag, then the closing text.
                    final boolean isGameOver = datastream.readBoolean();
                    game.lastText = datastream.readUTF();

                    // German keeps the text as sent. Spanish goes through PhraseTranslator, and
                    // every other locale goes through MessageTranslator.
                    if (!DataManager.getInstance().isGermanLocale()) {
                        if (DataManager.getInstance().isSpanishLocale()) {
                            game.lastText = PhraseTranslator.translate(game.lastText);
                        } else {
                            game.lastText = MessageTranslator.translate(game.lastText);
                        }
                    }

                    // Clears every player's deadline, pause and mau flags, so no timer or mau
                    // marker carries past the end of the game.
                    for (GameStatus gs : game.players) {
                        gs.deadline = 0;
                        gs.paused = false;
                        gs.mauSaid = false;
                    }

                    // Tournament games (rounds > 0) go to mode 10. Otherwise the mode becomes
                    // 11, unless it is already 12, which is kept.
                    if (game.gameInfo.gameCount > 0) {
                        game.mode = 10;
                    } else {
                        if (game.mode != 12) {
                            game.mode = 11;
                        }
                    }

                    // The applause sound plays only when the flag says the game is over.
                    if (isGameOver == true) {
                        game.playSound(R.raw.applaus);
                    }

                    break;
                }

                case 260: {
                    // Field order: player id, then message. The id must belong to a player in the
                    // current list; otherwise the null result throws and is swallowed by the outer
                    // catch.
                    final int intPlayerId = datastream.readInt();
                    game.setMessage(datastream.readUTF());
                    final GameStatus playerStatus = game.findPlayerById(intPlayerId);

                    playerStatus.mauSaid = true;
                    // Mode 8 is set whoever said mau, own player or not.
                    game.mode = 8;

                    break;
                }

                // Starts a new game: the player list is rebuilt from table ids, and sortPlayersByScore
                // runs before partner is chosen.
                case 100: {
                    // Reset before reading, so a stream failure here leaves an empty player list
                    // with currentIndex -1.
                    game.players.clear();
                    game.currentIndex = -1;
                    game.canPass = false;
                    game.canPlay = true;
                    game.isFinished = false;

                    // Used only as the loop bound; zero leaves players empty and partner
                    // unchanged.
                    int playerCount = datastream.readInt();// nClients
                    game.players.clear();
                    for (int i = 0; i < playerCount; i++) {
                        // Each player comes from a user id looked up on the connection. The ids
                        // arrive in stream order, and the list is then reordered by
                        // sortPlayersByScore.
                        Table table = game.connection.findUserById(datastream.readInt());
                        status1 = new GameStatus(table);
                        status1.clearSelection();
                        game.players.add(status1);
                    }
                    game.sortPlayersByScore();
                    // After the ids come the table id, the game number and the message. gameInfo
                    // must be set here, because the loop below reads its rate.
                    game.gameInfo = game.connection.findTable(datastream.readInt());
                    game.gameNumber = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    for (int i = 0; i < game.players.size(); i++) {
                        status1 = game.players.elementAt(i);
                        // Rankings are requested only on tables with rate > 0 and never for the
                        // own table id.
                        if ((game.gameInfo.rate > 0) && (status1.game.tableId != DataManager.getInstance().ownUserId)) {
                            ConnectionService.getConnection().heartbeat.getMyPlayerRanking(status1.playerName, 6);
                        }

                        // partner is matched by ownIndex against the user id. If no player matches,
                        // the previous partner stays.
                        if (status1.ownIndex == DataManager.getInstance().ownUserId) {
                            game.partner = status1;
                        }
                    }

                    // Choice is enabled only when gameCount is positive: 0 gives false, 3 gives
                    // true.
                    game.isChoiceEnabled = (game.gameInfo.gameCount <= 0 ? false : true);
                    game.gameName = datastream.readUTF();
                    game.privateGame = datastream.readBoolean();
                    game.timeout = datastream.readInt();

                    // This int is read only to consume it; its value is not used.
                    datastream.readInt();

                    {
                        // Mode and round are reset before the acknowledgement, so the state is
                        // fresh whether or not the send succeeds.
                        game.mode = 0;
                        game.resetRound();

                        try {
                            // Resetting the buffer first makes the int 100 the only content sent.
                            // A failed send is ignored, so the listener setup below still runs.
                            game.buffer.reset();
                            game.bufferWriter.writeInt(100);
                            game.connection.sendServiceData(game.buffer);
                        } catch (Exception exception) {
                        }
                    }

                    // The first pending dialog, if there is one, becomes the game's event
                    // listener.
                    Dialog2 dialog = DataManager.getInstance().getFirstPendingDialog();
                    if (dialog != null) {
                        game.setEventListener(dialog);
                    }

                    break;
                }

                // Resumes a game. Unlike 100, it reads a score per player, resets the round before
                // reading gameInfo, reads canPlay, canPass and resumed from the stream, reads
                // no game name and sends no acknowledgement.
                case 105: {
                    // Field order differs from 100: each player id is followed by one int, stored
                    // in drawCount.
                    int playerCount = datastream.readInt();
                    game.players.clear();
                    for (int i = 0; i < playerCount; i++) {
                        Table table = game.connection.findUserById(datastream.readInt());
                        status1 = new GameStatus(table);
                        status1.drawCount = datastream.readInt();
                        status1.clearSelection();
                        game.players.add(status1);
                    }
                    game.sortPlayersByScore();
                    // resetRound runs before gameInfo is replaced, the reverse of request 100,
                    // where it runs after mode is set to 0.
                    game.resetRound();
                    game.gameInfo = game.connection.findTable(datastream.readInt());
                    game.gameNumber = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    for (int i = 0; i < game.players.size(); i++) {
                        status1 = game.players.elementAt(i);
                        if ((game.gameInfo.rate > 0) && (status1.game.tableId != DataManager.getInstance().ownUserId)) {
                            ConnectionService.getConnection().heartbeat.getMyPlayerRanking(status1.playerName, 6);
                        }

                        if (status1.ownIndex == DataManager.getInstance().ownUserId) {
                            game.partner = status1;
                        }
                    }

                    game.isChoiceEnabled = (game.gameInfo.gameCount <= 0 ? false : true);
                    game.privateGame = datastream.readBoolean();
                    game.timeout = datastream.readInt();
                    // Three flags close the message: canPlay, canPass, then resumed.
                    game.canPlay = datastream.readBoolean();
                    game.canPass = datastream.readBoolean();
                    game.resumed = datastream.readBoolean();

                    Dialog2 dialog = DataManager.getInstance().getFirstPendingDialog();
                    if (dialog != null) {
                        game.setEventListener(dialog);
                    }

                    break;
                }

                case 210: {
                    // Counts are assigned by position in the current, already sorted list. A count
                    // greater than the list size throws on elementAt and ends handling.
                    int playerCount = datastream.readInt();
                    for (int pCount = 0; pCount < playerCount; pCount++) {
                        status1 = game.players.elementAt(pCount);
                        status1.drawCount = datastream.readInt();
                    }

                    game.isRoundOver = datastream.readBoolean();
                    game.setMessage(datastream.readUTF());

                    for (GameStatus gs : game.players) {
                        gs.deadline = 0;
                        gs.paused = false;
                        gs.mauSaid = false;
                    }

                    // The round is reset after the player flags are cleared, and every round end
                    // plays the same sound.
                    game.resetRound();
                    game.playSound(R.raw.maumau0);

                    break;
                }

                case 310: {
                    // lastText takes whatever setMessage stored in game.message, so both hold the
                    // same text when mode 9 is set.
                    game.setMessage(datastream.readUTF());
                    game.lastText = game.message;
                    game.mode = 9;

                    for (GameStatus gs : game.players) {
                        gs.deadline = 0;
                        gs.paused = false;
                        gs.mauSaid = false;
                    }
                    game.playSound(R.raw.applaus);

                    break;
                }

                case 200: {
                    // Field order: stock size, pile size, message. Mode returns to 0 after the
                    // sound.
                    game.stockSize = datastream.readInt();
                    game.pileSize = datastream.readInt();
                    game.setMessage(datastream.readUTF());
                    game.playSound(R.raw.mischen_2);
                    game.mode = 0;

                    break;
                }

                case 110: {
                    // One hand per player in list order, each a count followed by that many card
                    // codes. The sender must use the same order as the sorted list.
                    for (int pCount = 0; pCount < game.players.size(); pCount++) {
                        status1 = game.players.elementAt(pCount);
                        status1.cards.clear();
                        int cardCount = datastream.readInt();

                        for (int k1 = 0; k1 < cardCount; k1++) {
                            // Card.find turns each int code into a card, and its highlight is
                            // cleared so no earlier selection shows.
                            Card deckCard = Card.find(datastream.readInt());
                            status1.cards.add(deckCard);
                            deckCard.highlighted = false;
                            new StringBuilder().append(status1.playerName).append(" got ")
                                    .append(deckCard.toString());
                        }
                    }

                    // After the hands come the stock size, the pile size, the top card and the
                    // canPlay and canPass flags.
                    game.currentIndex = -1;
                    game.stockSize = datastream.readInt();
                    game.pileSize = datastream.readInt();
                    game.playedCard = Card.find(datastream.readInt());
                    game.canPlay = datastream.readBoolean();
                    game.canPass = datastream.readBoolean();

                    break;
                }

                case 120: {
                    int intPlayerId = datastream.readInt();

                    game.chosenPlayer = game.findPlayerById(intPlayerId);
                    game.setMessage(datastream.readUTF());

                    // The own player gets mode 3, any other player mode 0 and a cleared partner
                    // selection.
                    if (intPlayerId == DataManager.getInstance().ownUserId) {
                        game.mode = 3;

                        // With other than two players the beep always plays. With exactly two it
                        // plays only if there is a top card whose rank % 10 is not 1: rank 12
                        // beeps, rank 11 does not, and no top card does not.
                        if ((game.players.size() != 2)
                                || ((game.playedCard != null) && ((game.playedCard.rank % 10) != 1))) {
                            game.playSound(R.raw.piep_single);
                        }
                    } else {
                        game.mode = 0;
                        // Needs partner, which is set by request 100 or 105.
                        game.partner.clearSelection();
                    }

                    // The current player is set after the mode, in both branches.
                    game.setCurrentPlayer(intPlayerId);

                    break;
                }

                case 130: {
                    int intPlayerId = datastream.readInt();
                    // The second int goes into the player's cardCount, not into game.stockSize.
                    int intStockSize = datastream.readInt();
                    Card playedCard = Card.find(datastream.readInt());
                    game.pileSize = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    status1 = game.findPlayerById(intPlayerId);
                    status1.cardCount = intStockSize;

                    // Removes every card in that hand that has the played card's rank. The l1--
                    // undoes the index step after a removal, so the shifted next card is still
                    // checked. Ranks [5, 7, 5] with 5 played leave [7].
                    for (int l1 = 0; l1 < status1.cards.size(); l1++) {
                        Card deckCard = status1.cards.elementAt(l1);
                        if (deckCard.rank == playedCard.rank) {
                            status1.cards.removeElementAt(l1--);
                        }
                    }

                    game.playedCard = playedCard;
                    // The selection index is cleared and passing is turned off before updateHand
                    // rebuilds the hand.
                    game.currentIndex = -1;
                    game.canPass = false;

                    game.updateHand();

                    // The activity may not exist yet. Only then is its game view's owner set.
                    if (game.activity != null) {
                        game.activity.gameView.owner = game.activity;
                    }

                    break;
                }

                case 270: {
                    // Field order: player id, stock size, pile size, message, the player's card
                    // count, the drawn card. The same layout is used by 280 and 190.
                    int intPlayerId = datastream.readInt();
                    int intStockSize = datastream.readInt();
                    game.stockSize = intStockSize;
                    game.pileSize = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    status1 = game.findPlayerById(intPlayerId);
                    status1.cardCount = datastream.readInt();
                    Card newCard = Card.find(datastream.readInt());
                    newCard.highlighted = false;
                    status1.cards.add(newCard);

                    // hasDrawn stays set until request 170 or 160 clears it for all players.
                    status1.hasDrawn = true;

                    // Even values play button0 and odd values button1. Math.abs(Integer.MIN_VALUE)
                    // is still negative but even, so it gives 0 and plays button0.
                    if (Math.abs(game.random.nextInt()) % 2 == 0) {
                        game.playSound(R.raw.button0);
                    } else {
                        game.playSound(R.raw.button1);
                    }

                    game.mode = 0;
                    break;
                }

                // Same layout and updates as 270, but with a fixed sound.
                case 280: {
                    int intPlayerId = datastream.readInt();
                    int intStockSize = datastream.readInt();
                    game.stockSize = intStockSize;
                    game.pileSize = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    status1 = game.findPlayerById(intPlayerId);
                    status1.cardCount = datastream.readInt();
                    Card newCard = Card.find(datastream.readInt());
                    newCard.highlighted = false;
                    status1.cards.add(newCard);

                    status1.hasDrawn = true;

                    game.playSound(R.raw.strafkarte);

                    game.mode = 0;
                    break;
                }

                case 330: {

                    // Field order: player name, old key, new key. One more int, the new user id,
                    // is read only when a player with the old key is found, so that int is present
                    // only in that case.
                    String strPlayerName = datastream.readUTF();
                    int intOldKey = datastream.readInt();
                    int intNewKey = datastream.readInt();

                    for (GameStatus searchStatus : game.players) {
                        if (searchStatus.ownIndex == intOldKey) {
                            Table table = game.connection.findUserById(datastream.readInt());
                            // The player's key, name and table all switch to the reconnected user,
                            // and the break stops after the first match.
                            searchStatus.ownIndex = intNewKey;
                            searchStatus.playerName = table.title;
                            searchStatus.game = table;
                            new StringBuilder("> maumau : user(").append(strPlayerName)
                                    .append(") reconnected in current game. oldKey(")
                                    .append(intOldKey).append("), newKey(").append(intNewKey)
                                    .append(")");
                            break;
                        }
                    }

                    break;
                }

                case 250: {
                    // Every player's mau flag is cleared after the sound.
                    game.setMessage(datastream.readUTF());
                    game.playSound(R.raw.mau0);

                    for (GameStatus gs : game.players) {
                        gs.mauSaid = false;
                    }

                    break;
                }

                case 230: {
                    // Same pattern as 120: the own player gets mode 7 and a beep, any other player
                    // mode 0 and a cleared partner selection.
                    int intPlayerId = datastream.readInt();
                    game.chosenPlayer = game.findPlayerById(intPlayerId);
                    game.setMessage(datastream.readUTF());

                    if (intPlayerId == DataManager.getInstance().ownUserId) {
                        game.mode = 7;
                        game.playSound(R.raw.piep_single);
                    } else {
                        game.mode = 0;
                        game.partner.clearSelection();
                    }

                    game.setCurrentPlayer(intPlayerId);
                    break;
                }

                case 220: {
                    // Only canPlay and the message change. Mode is left as it is.
                    game.canPlay = datastream.readBoolean();
                    game.setMessage(datastream.readUTF());
                    break;
                }

                case 170: {
                    // The own player gets mode 3 and may pass; any other player sets mode 0. In
                    // both cases every player's drawn and mau flags are cleared.
                    int intPlayerId = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    if (intPlayerId == DataManager.getInstance().ownUserId) {
                        game.mode = 3;
                        game.canPass = true;
                    } else {
                        game.mode = 0;
                    }

                    for (GameStatus gs : game.players) {
                        gs.hasDrawn = false;
                        gs.mauSaid = false;
                    }
                    break;
                }

                case 160: {
                    // The own player gets mode 5 and any other player mode 6, with the same reset
                    // of the drawn and mau flags as 170.
                    int intPlayerId = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    if (intPlayerId == DataManager.getInstance().ownUserId) {
                        game.mode = 5;
                    } else {
                        game.mode = 6;
                    }
                    for (GameStatus gs : game.players) {
                        gs.hasDrawn = false;
                        gs.mauSaid = false;
                    }
                    break;
                }

                case 150: {
                    // currentIndex is taken directly from the stream, with no range check against
                    // the hand.
                    game.currentIndex = datastream.readInt();
                    game.setMessage(datastream.readUTF());
                    break;
                }

                case 140: {
                    // The count is stored on the game, not on a player, before the mode is chosen
                    // for own or other.
                    int intPlayerId = datastream.readInt();
                    game.drawCount = datastream.readInt();
                    game.setMessage(datastream.readUTF());

                    if (intPlayerId == DataManager.getInstance().ownUserId) {
                        game.mode = 4;
                        game.playSound(R.raw.piep_single);
                    } else {
                        game.mode = 0;
                        game.partner.clearSelection();
                    }

                    game.setCurrentPlayer(intPlayerId);
                    break;
                }

                case 190: {
                    // Same layout as 270, but it sets canPass instead of hasDrawn and plays no
                    // sound.
                    int intPlayerId = datastream.readInt();
                    int intStockSize = datastream.readInt();
                    game.stockSize = intStockSize;
                    game.pileSize = datastream.readInt();
                    game.setMessage(datastream.readUTF());
                    status1 = game.findPlayerById(intPlayerId);
                    status1.cardCount = datastream.readInt();
                    Card newCard = Card.find(datastream.readInt());
                    newCard.highlighted = false;
                    status1.cards.add(newCard);

                    // canPass is true only when the drawing player is the own user.
                    game.canPass = intPlayerId == DataManager.getInstance().ownUserId ? true : false;

                    game.updateHand();

                    break;
                }

                case 320: {
                    // Only the message changes.
                    game.setMessage(datastream.readUTF());
                    break;
                }

                default: {
                    break;
                }
            }

            // Runs after every case, including default, but never after the mode-12 return or an
            // exception.
            game.refreshActivity();
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    public final void onEventRemoved(Dialog2 dialog) {
        MauMauGame game = MauMauGame.getInstance();
        if (game.listener == dialog) {
            game.listener = null;
            if (game.activity != null) {
                game.activity.onDialogClosed();
            }
        }
    }

    @Override
    public final void onEventAdded(Dialog2 dialog) {
        // Every added dialog replaces the current event listener.
        MauMauGame.getInstance().setEventListener(dialog);
    }

    @Override
    public final void onStatisticData(DataInputStream datastream1) {
        try {

            int intNewSeatNr = datastream1.readInt();// seatNr
            // The table is looked up by the seat number among the known tables. It is stored in
            // each entry and in the summary, and its status is read for each entry.
            Table table = DataManager.getInstance().phoenixGameC.findById(intNewSeatNr,
                    DataManager.getInstance().phoenixGameC.tables);
            int index = 0;

            // Linear search for the seat in SEAT_ORDER: seat 1 stops at index 3, and seat 7
            // matches nothing, so index ends at 6 and is reset to 0.
            for (index = 0; index < SEAT_ORDER.length; index++) {
                if (SEAT_ORDER[index] == intNewSeatNr) {
                    break;
                }
            }

            if (index == SEAT_ORDER.length) {
                index = 0;
            }

            String strTyp = datastream1.readUTF();// typ
            String strUserName = datastream1.readUTF();
            int intUserLevel = datastream1.readInt();
            int intScore = datastream1.readInt();
            float fQuota = datastream1.readFloat();

            // The case-insensitive name check decides whether rows go into the seat's own slot or
            // into the shared other slot.
            final boolean bOwnEntries = DataManager.getInstance().ownUsername
                    .equalsIgnoreCase(strUserName);

            Vector target = bOwnEntries ? ownSeatEntries[index] : otherEntries;
            target.clear();

            int intNrOfEntries = datastream1.readInt();
            int intTotalStake = 0;

            int ownScore = 0;
            for (int i = 0; i < intNrOfEntries; i++) {
                MauMauTableData gameEntry = new MauMauTableData();
                gameEntry.state = table;
                gameEntry.id = datastream1.readInt();
                // Status is copied from the looked-up table, so a seat with no table throws here
                // and ends the parse.
                gameEntry.status = gameEntry.state.status;
                int sec = datastream1.readInt();
                int min = datastream1.readInt();
                int hour = datastream1.readInt();
                int day = datastream1.readInt();
                int month = datastream1.readInt();
                // formatDateDotted takes minute, hour, day, month, year, so the stream's five values
                // are year, month, day, hour and minute (not what the names here say).
                gameEntry.title = DataManager.getInstance().formatDateDotted(month, day, hour, min, sec);

                // The second timestamp has the same five-int layout as the first and becomes the
                // subtitle.
                sec = datastream1.readInt();
                min = datastream1.readInt();
                hour = datastream1.readInt();
                day = datastream1.readInt();
                month = datastream1.readInt();
                gameEntry.subtitle = DataManager.getInstance().formatDateDotted(month, day, hour, min, sec);

                // Each entry always has exactly four rows, each a name followed by an int score.
                for (int k1 = 0; k1 < 4; k1++) {
                    String strRow = datastream1.readUTF();
                    gameEntry.playerNames.add(strRow);
                    int iStatus = datastream1.readInt();
                    gameEntry.playerIds.add(iStatus);
                    // Adds up the scores in rows named like the statistic's user across all
                    // entries; the sum becomes the summary score.
                    if (strRow.equalsIgnoreCase(strUserName)) {
                        ownScore += iStatus;
                    }
                }

                gameEntry.maxBet = datastream1.readInt();
                // The summary's maxBet is the sum of all entries' maxBet: entries with 10 and 25
                // give 35.
                intTotalStake += gameEntry.maxBet;
                // read() takes one byte, and any positive value counts as finished. At end of
                // stream it returns -1, which gives false instead of throwing.
                gameEntry.finished = datastream1.read() > 0;

                target.add(gameEntry);
            }

            MauMauTableData target2 = bOwnEntries ? ownSeatSummaries[index]
                    : otherSummary;
            // Summary mapping: round holds the summed own-row scores, level the user level, turn
            // the score and rate the quota.
            target2.round = ownScore;
            target2.level = intUserLevel;
            target2.turn = intScore;
            target2.maxBet = intTotalStake;
            target2.rate = fQuota;
            target2.state = table;
            target2.name = strUserName;

            new StringBuilder("received ").append(intNrOfEntries).append(" statistic entries for user(").append(strUserName).append("), gameTyp(").append(strTyp).append("), ").append(table.status).append(" players");

        } catch (Exception exception1) {
        }
    }

    @Override
    public final void onRankingData(DataInputStream datastream1) {
        try {
            int intNewSeatNr = datastream1.readInt();
            // The lookup result is not kept; only the seat number is used, to pick the slot.
            DataManager.getInstance().phoenixGameC.findById(intNewSeatNr,
                    DataManager.getInstance().phoenixGameC.tables);
            int index = 0;

            for (index = 0; index < SEAT_ORDER.length; index++) {
                if (SEAT_ORDER[index] == intNewSeatNr) {
                    break;
                }
            }

            if (index == SEAT_ORDER.length) {
                index = 0;
            }

            // This string is read only to consume it. The summary name is always the own username,
            // not a value from the stream.
            datastream1.readUTF();
            seatSummaries[index].name = DataManager.getInstance().ownUsername;
            seatSummaries[index].rank = datastream1.readInt();
            seatSummaries[index].maxBet = datastream1.readInt();
            seatSummaries[index].round = datastream1.readInt();
            seatSummaries[index].rate = datastream1.readFloat();

            // The seat's rows are cleared before the count is read, so a failure after this point
            // leaves the list empty or partial.
            seatEntries[index].clear();
            int intNrOfEntries = datastream1.readInt();

            for (int i = 0; i < intNrOfEntries; i++) {
                MauMauTableData gameEntry = new MauMauTableData();
                // Rank comes from the stream position before filtering, so dropped rows leave
                // gaps: if the second row has maxBet 0, the kept rows are ranked 1, 3 and so on.
                gameEntry.rank = i + 1;
                gameEntry.id = datastream1.readInt();
                gameEntry.name = datastream1.readUTF();
                gameEntry.round = datastream1.readInt();
                gameEntry.maxBet = datastream1.readInt();
                gameEntry.rate = datastream1.readFloat();
                // Only rows with a positive maxBet are kept.
                if (gameEntry.maxBet > 0)
                    seatEntries[index].add(gameEntry);
            }
        } catch (Exception exception1) {
        }
    }

}
