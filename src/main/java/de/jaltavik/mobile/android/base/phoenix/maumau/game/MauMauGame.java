/*
 * Holds the state of one Mau-Mau table as a single shared object and turns local actions into
 * messages for the game server. An integer mode drives the flow: handleDrawOrMau, playCard,
 * answerPlayAgain, hidePressed and exitGame read or change it, and refreshActivity lets the
 * attached activity redraw afterwards. Outgoing packets are built in the shared buffer as a
 * big-endian int code followed by a payload and handed to the connection. The players list is the
 * source for sortedPlayers and visiblePlayers, which are only rebuilt by their own methods; the
 * opponent getters pick seats out of visiblePlayers by its size.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.media.MediaPlayer;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class MauMauGame {
    private static final String TAG = MauMauGame.class.getName();
    /**
     * Created lazily by getInstance; every caller then works on this one game state.
     */
    private static MauMauGame instance;
    public MauMauGameActivity activity;
    public Dialog2 listener;
    private boolean isWaiting = false;
    /**
     * Flow state. The values handled here are 0, 3, 4, 7, 8, 9, 10, 11 and 12, and 12 is set
     * whenever the table is left.
     */
    public int mode = 0;
    public Card playedCard = null;
    public boolean mauPending = false;
    public GameStatus chosenPlayer = null;
    public int penaltyCount = 0;
    public int timerValue = 0;
    public int drawCount = 0;
    private final int code100 = 100;
    private final int code105 = 105;
    private final int code110 = 110;
    private final int code120 = 120;
    private final int code130 = 130;
    private final int code140 = 140;
    private final int code150 = 150;
    private final int code160 = 160;
    private final int code170 = 170;
    private final int code180 = 180;
    private final int code190 = 190;
    private final int code200 = 200;
    private final int code210 = 210;
    private final int code220 = 220;
    private final int code230 = 230;
    private final int code240 = 240;
    private final int code250 = 250;
    private final int code260 = 260;
    private final int code270 = 270;
    private final int code280 = 280;
    private final int code300 = 300;
    private final int code310 = 310;
    private final int code320 = 320;
    private final int code330 = 330;
    /**
     * Mode that playCard restores. Fields initialise in order, so this takes mode's value at that
     * moment, which is 0.
     */
    public int previousMode = this.mode;
    public final Vector<GameStatus> players = new Vector<>();
    /**
     * Filled by sortPlayersByScore and left stale until it is called again.
     */
    final Vector<GameStatus> sortedPlayers = new Vector<>();
    /**
     * The other players in seating order relative to the own player, built by buildVisiblePlayers;
     * the own player is never in it.
     */
    final Vector<GameStatus> visiblePlayers = new Vector<>();
    public int currentIndex = -1;
    public boolean isOnline = false;
    public boolean isSoundOn = true;
    public boolean isRoundOver = false;
    /**
     * Milliseconds that setCurrentPlayer adds to the current time to form the deadline of the
     * player whose turn it is.
     */
    public int timeout = 0;
    public String message = "";
    public boolean isChoiceEnabled = false;
    public String lastText = "";
    public boolean canPlay = true;
    public GameStatus partner = null;
    public int skipCount = 0;
    public Table chat = null;
    public boolean isFinished = false;
    public String lastSpeaker = "";
    /**
     * Every sender resets this buffer before writing, so a packet never carries bytes from the
     * previous one.
     */
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    public final DataOutputStream bufferWriter = new DataOutputStream(this.buffer);
    /**
     * Taken from DataManager once, when the singleton is constructed.
     */
    public final GameServiceClient connection = DataManager.getInstance().phoenixGameC;
    public final Random random = new Random(System.currentTimeMillis());
    public boolean isPaused = false;
    public boolean canPass = false;
    public boolean activityStarted = false;
    public int stockSize = 0;
    public int pileSize = 0;
    /**
     * Table type of the running game: gameCount rounds (0 = single game) and rate as stake.
     */
    public Table gameInfo = null;
    public int gameNumber = 0;
    public String gameName = "";
    public boolean privateGame = false;
    public boolean resumed = false;
    private MessageTranslator translator = new MessageTranslator();

    public static MauMauGame getInstance() {
        if (instance == null) {
            instance = new MauMauGame();
        }
        return instance;
    }

    public final void setActivity(MauMauGameActivity newActivity) {
        this.activity = newActivity;
        refreshActivity();
    }

    public final void setMessage(String newMessage) {
        // German text is kept as received, Spanish goes through PhraseTranslator, and every other
        // locale goes through the static English table.
        if (DataManager.getInstance().isGermanLocale()) {
            this.message = newMessage;
        } else if (DataManager.getInstance().isSpanishLocale()) {
            this.message = PhraseTranslator.translate(newMessage);
        } else {
            this.message = MessageTranslator.translate(newMessage);
        }
    }

    public final void playSound(int resId) {
        if (DataManager.getInstance().soundInGames) {
            // Each call creates its own player; the completion listener releases it once the sound
            // has finished, so nothing has to keep a reference to it.
            MediaPlayer mp = MediaPlayer.create(DataManager.getInstance().getContext(), resId);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override // android.media.MediaPlayer.OnCompletionListener
                public final void onCompletion(MediaPlayer mp2) {
                    mp2.release();
                }
            });
            mp.start();
        }
    }

    public final void playRandomSound() {
        // Math.abs(Integer.MIN_VALUE) stays negative, which gives a remainder of -2; that falls
        // into the else branch just as 2 does.
        int r = Math.abs(this.random.nextInt()) % 3;
        if (r == 0) {
            playSound(R.raw.karte0);
        } else if (r == 1) {
            playSound(R.raw.karte1);
        } else {
            playSound(R.raw.karte2);
        }
    }

    public final void sortPlayersByScore() {
        // Insertion sort by drawCount, highest first. A player goes in front of the first entry
        // with a strictly smaller count, so ties keep their players order. For example, counts 2,
        // 5, 2 give [5, 2, 2], with the first 2 ahead of the second.
        this.sortedPlayers.clear();
        Iterator<GameStatus> it = this.players.iterator();
        while (it.hasNext()) {
            GameStatus player = it.next();
            boolean inserted = false;
            int i = 0;
            while (true) {
                if (i >= this.sortedPlayers.size()) {
                    break;
                } else if (this.sortedPlayers.elementAt(i).drawCount < player.drawCount) {
                    this.sortedPlayers.insertElementAt(player, i);
                    inserted = true;
                    break;
                } else {
                    i++;
                }
            }
            if (!inserted) {
                this.sortedPlayers.add(player);
            }
        }
    }

    public final GameStatus findPlayerById(int playerId) {
        GameStatus player;
        Iterator<GameStatus> it = this.players.iterator();
        while (true) {
            if (it.hasNext()) {
                player = it.next();
                // Matches on ownIndex and returns the first hit, or null when no player has that
                // index.
                if (player.ownIndex == playerId) {
                    break;
                }
            } else {
                player = null;
                break;
            }
        }
        return player;
    }

    // orders the other players so that those seated after the own player come first
    public final void buildVisiblePlayers() {
        // Trace for players [A, B, Own, C, D]: A and B are appended, Own only flips before, then C
        // goes in at 0 and D at 1, giving [C, D, A, B]. If the own player is absent, everyone is
        // appended in their original order.
        this.visiblePlayers.clear();
        boolean before = true;
        int insertionPoint = 0;
        for (int i = 0; i < this.players.size(); i++) {
            GameStatus player = this.players.elementAt(i);
            if (player.game.tableId == DataManager.getInstance().ownUserId) {
                before = false;
            } else if (before) {
                this.visiblePlayers.add(player);
            } else {
                this.visiblePlayers.insertElementAt(player, insertionPoint);
                insertionPoint++;
            }
        }
    }

    public final GameStatus getFirstOpponent() {
        // Fewer than two opponents leaves this slot empty; a single opponent is shown by
        // getMiddleOpponent instead.
        if (this.visiblePlayers.size() < 2) {
            return null;
        }
        return this.visiblePlayers.elementAt(0);
    }

    public final GameStatus getMiddleOpponent() {
        // One opponent sits in the middle, three fill all three slots, and two use only the first
        // and last slots.
        if (this.visiblePlayers.size() == 1) {
            return this.visiblePlayers.elementAt(0);
        }
        if (this.visiblePlayers.size() == 3) {
            return this.visiblePlayers.elementAt(1);
        }
        return null;
    }

    public final GameStatus getLastOpponent() {
        // With two opponents the second is the last one; with three it is the third. Any other
        // count returns null.
        if (this.visiblePlayers.size() == 2) {
            return this.visiblePlayers.elementAt(1);
        }
        if (this.visiblePlayers.size() == 3) {
            return this.visiblePlayers.elementAt(2);
        }
        return null;
    }

    private void sendMauPenalty(boolean penaltyActive) {
        try {
            // Packet: int 250, then int 1 or 0. Any failure while writing or sending is dropped
            // without notice.
            this.buffer.reset();
            this.bufferWriter.writeInt(250);
            this.bufferWriter.writeInt(penaltyActive ? 1 : 0);
            this.connection.sendServiceData(this.buffer);
        } catch (Exception e) {
        }
    }

    public final void setCurrentPlayer(int ownIndex) {
        // Only the matching player gets started set and a deadline of now plus timeout. Every
        // other player, including the previous chosen one, is cleared. If no ownIndex matches,
        // chosenPlayer still points to the old player even though its started flag is now false.
        Iterator<GameStatus> it = this.players.iterator();
        while (it.hasNext()) {
            GameStatus player = it.next();
            if (ownIndex == player.ownIndex) {
                this.chosenPlayer = player;
                this.chosenPlayer.started = true;
                this.chosenPlayer.deadline = System.currentTimeMillis() + ((long) this.timeout);
            } else {
                player.deadline = 0L;
                player.started = false;
            }
            player.paused = false;
            player.mauSaid = false;
        }
        // A new turn discards any pending Mau, so handleDrawOrMau may send the penalty flag again.
        this.mauPending = false;
    }

    /**
     * Starts a round: no card on the pile, no wished suit, and every player without cards, turn
     * and Mau. The opponents are placed around the own player again.
     */
    public final void resetRound() {
        this.playedCard = null;
        this.currentIndex = -1;
        this.mauPending = false;
        // drawCount is not touched here, so sortPlayersByScore still sees the counts from earlier
        // rounds.
        for (GameStatus player : this.players) {
            player.cards.clear();
            player.cardCount = 0;
            player.hasDrawn = false;
            player.started = false;
            player.deadline = 0L;
            player.paused = false;
            player.mauSaid = false;
        }
        buildVisiblePlayers();
    }

    /**
     * The own hand changed, so no card of it stays selected.
     */
    public final void updateHand() {
        if (this.partner != null) {
            this.partner.clearSelection();
        }
    }

    public final void refreshActivity() {
        if (this.activity != null) {
            this.activity.refresh();
        }
    }

    public final void playCard(Card card) {
        // The card is the shared instance from Card.find, so its highlight is cleared for every
        // holder.
        card.highlighted = false;
        this.mode = this.previousMode;
        refreshActivity();
    }

    public final boolean isModeTen() {
        return this.mode == 10;
    }

    public final boolean isModeEleven() {
        return this.mode == 11;
    }

    public final void handleDrawOrMau(boolean isCardAction) {
        // Mode 8 goes back to 0 and sends flag 0. Otherwise, during a card action in mode 3, 4 or
        // 7, flag 1 is sent when the own hand holds exactly two cards. partner must be set for
        // that branch.
        if (this.mode == 8) {
            this.mode = 0;
            sendMauPenalty(false);
        } else if (isCardAction && (this.mode == 3 || this.mode == 7 || this.mode == 4)) {
            // mauPending keeps the flag from being sent twice until setCurrentPlayer or resetRound
            // clears it.
            if (this.partner.cards.size() == 2 && !this.mauPending) {
                this.mauPending = true;
                sendMauPenalty(true);
            }
        }
    }

    public final boolean isCurrentPlayer(GameStatus player) {
        return player == this.chosenPlayer;
    }

    public final String getChatMessageFor(User user) {
        // A null or premium user never gets a message.
        if (user == null || user.premium) {
            return null;
        }
        // Walks watchers from the last entry backwards and returns the venue of the newest entry
        // whose title equals the user name, ignoring case. For example, if entries 0 and 2 both
        // match, entry 2 wins.
        int i = this.connection.watchers.size() - 1;
        while (true) {
            if (i < 0) {
                return null;
            }
            Table aMessage = this.connection.watchers.get(i);
            StringBuilder sb = new StringBuilder("getChatMessage: user(").append(user.name).append(") - aMessage.user(").append(aMessage.title).append(") - text: ").append(aMessage.venue);
            if (aMessage.title.equalsIgnoreCase(user.name)) {
                return aMessage.venue;
            }
            i--;
        }
    }

    public void sendMessage(String text) {
        this.connection.sendChatMessage(text);
    }

    public void hidePressed() {
        // Only modes 10 and 11 leave the table; in any other mode the call has no effect.
        if (this.mode == 11 || this.mode == 10) {
            this.mode = 12;
            this.connection.sendLeaveTable();
            // The connection is switched back on unless the user is invisible or a regular user.
            if (!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser()) {
                this.connection.enabled = true;
            }
            // With the activity detached, refreshActivity and setEventListener no longer reach a
            // screen.
            this.activity = null;
            return;
        }
        StringBuilder sb = new StringBuilder("hidePressed: mode is ").append(this.mode);
    }

    private MauMauGame() {
    }

    public final void answerPlayAgain(boolean aPlayAgain) {
        // The own deadline is cleared even when the mode is not 9, so partner must not be null.
        this.partner.deadline = 0L;
        if (this.mode == 9) {
            if (aPlayAgain) {
                this.mode = 0;
            } else {
                // When declining, the current message is kept in lastSpeaker, and isChoiceEnabled
                // decides between mode 10 and mode 11.
                this.lastSpeaker = this.message;
                if (this.isChoiceEnabled) {
                    this.mode = 10;
                } else {
                    this.mode = 11;
                }
            }
            try {
                this.buffer.reset();
                this.bufferWriter.writeInt(310);
                // write(int) sends only the low byte, so this flag goes out as one byte, whereas
                // sendMauPenalty writes its flag as a four-byte int.
                this.bufferWriter.write(aPlayAgain ? 1 : 0);
                this.connection.sendServiceData(this.buffer);
            } catch (Exception e) {
            }
            refreshActivity();
        }
    }

    public void exitGame() {
        // Unlike hidePressed, this keeps the activity attached and leaves connection.enabled as it
        // is.
        this.mode = 12;
        this.connection.sendLeaveTable();
    }

    public final void setEventListener(Dialog2 l) {
        this.listener = l;
        // The dialog is only updated when an activity is attached; otherwise the listener is
        // simply stored.
        if (this.activity != null) {
            this.activity.updateDialog();
        }
    }
}
