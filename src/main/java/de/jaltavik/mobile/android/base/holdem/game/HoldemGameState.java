/*
 * Keeps the client-side state of one poker table and turns the server's game packets into that
 * state, then pushes it onto the table screen. Packets arrive through enqueueMessage, wait in a
 * blocking queue, and are handled about once a second by a self-reposting Handler task.
 * processMessages reads each packet's fields in a fixed order per message code and updates the
 * shared seats, cards, pots, chat and action flags. refreshView then copies those fields into the
 * activity's widgets. The send methods write the table key and a message code into one shared
 * buffer before handing it to HoldemRequestHandler.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.holdem.HoldemRequestHandler;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the table's state and drives it. It is both the consumer of incoming packets
 * (processMessages) and the producer of outgoing actions (the send methods), and tableActivity is
 * only read when it is non-null.
 */
public class HoldemGameState {
   private static final String TAG = HoldemGameState.class.getName();

   /**
    * Packets wait here between enqueueMessage and the next tick, and each tick drains them in
    * arrival order.
    */
   private LinkedBlockingQueue<IncomingPacket> messageQueue = new LinkedBlockingQueue<IncomingPacket>();

   // message types
   private final int TYPE_ONE = 1;
   private final int TYPE_FIVE = 5;
   private final int TYPE_FIVE_ALT = 5;

   /**
    * Message codes used in both directions: incoming packets are switched on them, and outgoing
    * messages write the same code as their second int, right after the table key.
    */
   private final int MSG_TABLE_INIT = 100; // init call
   private final int MSG_ROUND_UPDATE = 120; // assign hole cards
   private final int MSG_TURN = 130;
   private final int MSG_BET = 140; // has bet
   private final int MSG_CHECK = 160;
   private final int MSG_FOLD = 150;
   private final int MSG_DEAL = 170; // show flop, turn, river
   private final int MSG_POT_AWARD = 180; // pot awarding
   private final int MSG_SHOW_CARDS = 190; // show other player's cards
   private final int MSG_NEW_HAND = 200; // new hand, reset all player's cards

   private final int MSG_CHAT = 210; // chat message
   private final int MSG_SEND_CHAT = 220; // send chat message

   private final int MSG_SIT_OUT = 230; // player sit out
   private final int MSG_PLAYER_FINISHED = 240;

   private final int MSG_TABLE_REINIT = 250;
   private final int MSG_BLINDS = 260; // pot amounts

   private final int MSG_TIMER = 270; // blinds timer
   private final int MSG_LEAVE_ACK = 280; // table leave
   private final int MSG_RECONNECT = 290;

   private final int MSG_AUTO_SET = 300;
   private final int MSG_TIMEOUT = 310;

   private final int MSG_RESET = 320;

   private final int MSG_TOURNAMENT_WIN = 330;
   private final int MSG_TABLE_LOG = 340;

   private final int MSG_JOIN = 350;
   private final int MSG_REMOVE_SEAT = 360;
   private final int MSG_RESERVED = 370;

   // game states
   private final int STATE_NONE = 1;
   private final int STATE_ACTIVE = 2;
   private final int STATE_WAITING = 3;
   private final int STATE_FINISHED = 4;

   /**
    * Starts at STATE_NONE, becomes STATE_ACTIVE on table init or reinit and STATE_FINISHED when
    * this player or the whole table finishes; sendLeave only acts in STATE_FINISHED and then drops
    * back to STATE_NONE.
    */
   private int tableState = STATE_NONE; // current state of game

   private final int SEAT_FIRST = 1;
   private final int SEAT_SECOND = 2;
   private final int SEAT_THIRD = 3;
   private final int SEAT_FOURTH = 4;
   private final int SEAT_FIFTH = 5;

   public int[] playerSeatOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
   public int[] seatRotation = {1, 3, 6, 8, 0, 2, 4, 5, 7, 9};

   /**
    * Shared by every outgoing message of this table; each send resets it first, so only the bytes
    * of the current message are passed on. The initial capacity of 1024 grows as needed.
    */
   final ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(1024);
   final DataOutputStream outStream = new DataOutputStream(this.outBuffer);

   public boolean isPriceTable = false; // is this a price table or play money
   /**
    * Every seat the server has reported; MSG_JOIN appends, table init and reinit rebuild it, and
    * finished players are dropped at the next new hand or when the whole table is done.
    */
   public Vector<PlayerSeat> players = new Vector<PlayerSeat>(); // all players currently
                                                                 // at the table
   public Vector<PlayerSeat> seatedPlayers = new Vector<PlayerSeat>();
   /**
    * Players reported finished who are still shown; they are removed from players at the next
    * MSG_NEW_HAND, or all together when every player has finished.
    */
   private Vector<PlayerSeat> finishedPlayers = new Vector<PlayerSeat>();
   private String tableName = "";
   private String gameTitle = "";
   public int myPlace = 0; // my finishing place in the tournament
   private boolean canAct = false; // whether i can participate in this game
   private boolean isFinalRound = false;

   private int roundNumber = 0; // current round number, from table log

   /**
    * Replaced as a whole by each MSG_TABLE_LOG unless the table is finished, so the last log of a
    * finished game stays visible.
    */
   public Vector<NumberedLabel> tableLog = new Vector<NumberedLabel>(); // strings
                                                                        // informing
                                                                        // about
                                                                        // game
                                                                        // events
   public Vector<Integer> boardCards = new Vector<Integer>(); // flop, turn, river,
                                                              // if dealt
   public Vector<Integer> myHoleCards = new Vector<Integer>(); // hole cards i am
                                                               // dealt
   public int[] potAmounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // the side-pots, if
                                                             // any
   public String potLabel = "";

   public Vector<NumberedLabel> chatMessages = new Vector<NumberedLabel>(); // entries
                                                                            // for
                                                                            // chat
                                                                            // log

   public boolean waitingForMe = false; // keep track of sit out status when i come
                                        // back
   public int playersPerTable = 10; // number of seats on this table

   /**
    * Index 0 is the small and index 1 the big blind; both are set by MSG_TIMER and shown as "small
    * / big" in refreshView.
    */
   public int[] blindAmounts = {0, 0}; // current small and big blind amounts
   /**
    * Filled by MSG_TIMER with the next small and big blind, shown next to the current limit.
    */
   public int[] bets = {0, 0}; // upcoming small and big blinds, when current level
                               // expires

   public int secondsRemaining = 0; // seconds until blinds increase, upon receiving
                                    // MSG_TIMER
   public long lastTickTime = 0x00000000L; // the time when secondsRemaining is
                                           // updated

   public int amountToCall = 0; // how much i have to pay, if anything
   /**
    * Also the slider step, and part of the check that decides whether betting is enabled on my
    * turn.
    */
   public int minRaise = 0; // how much is the minimum raise
   public int currentBet = 0;

   private boolean canRaise = false;
   public int myChips = 0; // my chip stack size
   private int myBet = 0;
   /**
    * The three slider fields are computed on my turn in MSG_TURN and copied into the slider by
    * refreshView.
    */
   public int sliderMax = 0; // max value for the bet slider
   public int sliderMin = 0; // minimum value for the bet slider
   public int sliderStep = 0; // minimum increment for the bet slider
   public int lastBetAmount = 0;

   public boolean myTurnActive = false;

   public boolean autoCheck = false;
   public boolean autoFold = false;
   /**
    * When set, a call owed on my turn is answered with an automatic fold and the pre-action
    * checkboxes are not offered.
    */
   public boolean waitingForDealer = false;

   public boolean isSpectating = false;

   public boolean timeoutActive = false;
   /**
    * Wall-clock deadline in milliseconds; while timeoutActive is true refreshView shows
    * muckCardsLayout, and each tick clears the flag once the deadline has passed.
    */
   public long timeoutDeadline = 0;

   public boolean hasMultipleRounds = false;
   public boolean showBetControls = false;
   public boolean canBet = false;
   // checkbox status
   public boolean canCheckNow = false;
   public boolean wantsAutoCheck = false;
   public boolean showCheckOption = false;
   public boolean wantsAutoFold = false;
   public boolean showCallOption = false;
   public boolean wantsAutoCall = false;
   public boolean showRaiseOption = false;
   public boolean wantsAllIn = false;
   public boolean showAllInOption = false;
   public boolean wantsSkip = false;

   public boolean isSittingOut = false;
   public boolean hasFinished = false;

   public String tournamentPrize = "";
   /**
    * Wall-clock time until which the prize view stays up; the tick that finds it in the past
    * clears showPrize.
    */
   public long prizeDisplayUntil = 0;
   public boolean showPrize = false;

   /**
    * Set true after a fresh table init and false after reinit and each new hand; in the shown code
    * it is only written.
    */
   public boolean isTableReady = true;

   public Dialog2 tableinfo;

   private GermanTranslator textDecoder = new GermanTranslator();

   /**
    * Closed by MSG_NEW_HAND to stop the drain loop while the shuffle sound plays, and reopened on
    * the next tick that is past nextUpdateTime.
    */
   private boolean isQueueOpen = true;

   /**
    * Until this time each tick only refreshes the view and leaves the queue untouched.
    */
   private long nextUpdateTime = 0;

   public HoldemTableActivity tableActivity;

   /**
    * The request handler that owns all tables; this class reads its flags and user counts, removes
    * itself from its games map when the table ends, and borrows its buffer in sendForceShowdown.
    */
   private HoldemRequestHandler parent;

   /**
    * Written first into every outgoing message so the server can tell which table it belongs to,
    * and passed to the table activity as the "tablekey" extra.
    */
   int tableKey; // identifier for this table/game

   /**
    * Seeded with the current time; used only to pick one of three card sounds when board cards are
    * dealt.
    */
   private Random random = new Random(System.currentTimeMillis());

   /**
    * Stores the owner and key and schedules the first tick one second ahead. handler and
    * tickRunnable are declared below, but Java runs all field initializers before the constructor
    * body, so both exist when postDelayed is called.
    */
   public HoldemGameState(HoldemRequestHandler parent, int tableKey) {
      this.parent = parent; // store a reference to the poker request handler which
                              // holds all available tables
      this.tableKey = tableKey;

      this.handler.postDelayed(this.tickRunnable, 1000);
   }

   /**
    * Created without an explicit Looper, so it posts to the looper of the thread that builds this
    * object, and every tick, packet handler and view refresh runs on that thread.
    */
   private final Handler handler = new Handler();

   /**
    * Cleared when the table is finished or its seat removed; the running tick then does not repost
    * itself and the loop stops.
    */
   private volatile boolean ticking = true;

   /**
    * One tick: handle whatever is queued and refresh the view. Stopping needs only ticking =
    * false, because nothing else posts this runnable.
    */
   private final Runnable tickRunnable = new Runnable() {
      public final void run() {
         processMessages();
         // Reposts itself after each run while ticking, so ticks continue about once a second.
         if (ticking) {
            handler.postDelayed(this, 1000);
         }
      }
   };

   /**
    * Runs once per tick. It counts down the blind timer, honours the shuffle pause, and drains the
    * queue. Each packet's stream is read in exactly the order the server wrote it, so adding or
    * moving a read in any case shifts every later field of that packet. An exception anywhere ends
    * the drain for this tick, but the view is still refreshed at the end.
    */
   private void processMessages() {
      try {
         long timeInMillis = System.currentTimeMillis();

         // decrement the seconds by one second, until blinds increase
         if (secondsRemaining > 0) {
            // The countdown is kept by ticks, not clocks: one decrement per tick, starting from
            // the value MSG_TIMER delivers, and it stops at zero.
            secondsRemaining--;
         }

         // messages are held back while the shuffle sound plays
         if (timeInMillis < nextUpdateTime) {
            // During the pause the view is still redrawn so the countdown and timers keep moving,
            // but the queued packets stay queued.
            refreshView();
            return;
         }

         // time-sensitive operations
         if (prizeDisplayUntil < timeInMillis) {
            showPrize = false;
         }

         // isQueueOpen is still false here only when a new hand closed the queue on an earlier
         // tick. Now that the pause is over, every seat's allIn is set before packets are handled
         // again; the same happens at once in MSG_NEW_HAND when no activity is attached.
         if (!isQueueOpen) {
            for (PlayerSeat player : players) {
               player.allIn = true;
            }
         }

         // Reopened for this drain; a MSG_NEW_HAND handled below can close it again, which ends
         // the loop after that packet and leaves the rest for a later tick.
         isQueueOpen = true;
         while (isQueueOpen && messageQueue.size() > 0) {
            // take() blocks on an empty queue, but the size check in the loop condition makes sure
            // a packet is waiting.
            IncomingPacket tempPacket = messageQueue.take();

            int type = tempPacket.packetType;
            DataInputStream inStream = tempPacket.stream;

            switch (type) {
               case MSG_TABLE_INIT: {
                  // Any positive int counts as true here and in the other int-coded flags below; 0
                  // or a negative value is false.
                  isPriceTable = (inStream.readInt() > 0);
                  players.removeAllElements();
                  seatedPlayers.removeAllElements();

                  // Each seat record is read as: seat, name, three ints, a current value and an
                  // active flag. On a price table every seat is also added to seatedPlayers and
                  // its name is passed to sendCommand.
                  int numberOfPlayers = inStream.readInt();

                  for (int i = 0; i < numberOfPlayers; i++) {
                     int seat = inStream.readInt();
                     final String playerName = inStream.readUTF();
                     int amount = inStream.readInt();
                     int stack = inStream.readInt();
                     int type1 = inStream.readInt();
                     int current = inStream.readInt();
                     boolean active = (inStream.readInt() > 0);
                     // The two zero arguments fill the values that only the reinit packet carries.
                     PlayerSeat playerInstance = new PlayerSeat(seat, playerName, amount, stack, type1, current, 0, 0, active);
                     players.add(playerInstance);
                     if (isPriceTable) {
                        seatedPlayers.add(playerInstance);
                        HoldemRequestHandler.sendCommand(playerName);
                     }

                     // load the player's thumbnail
                     String imageUrl = "http://gallery.example/upload/skins/get_image.php?gallery=demo&android=1&user_name="
                           + DataManager.getInstance().urlEncode(playerName)
                           + "&g=1&thumb50=true&random="
                           + Math.abs(DataManager.getInstance().random.nextInt());
                     // A thumbnail is requested for every seat. The random query value differs on
                     // every request, so each load asks for a fresh image rather than a cached
                     // one.
                     new ImageLoader(playerInstance.profile).load(imageUrl);
                  }

                  tableName = inStream.readUTF();
                  int reCount = inStream.readInt();
                  // The count read from the packet is the map key and this table's key the value.
                  parent.userCounts.put(reCount, tableKey);

                  playersPerTable = inStream.readInt();

                  // A fresh table resets my place, prize, sit-out and dealer-wait state and lets
                  // me act. The two auto flags are copied from the parent so that
                  // sendForceShowdown packs them later.
                  myPlace = 0;
                  canAct = true;
                  tournamentPrize = "";
                  myTurnActive = true;

                  waitingForDealer = false;
                  autoCheck = parent.hasFlagTwo;
                  autoFold = parent.hasFlagFour;
                  showPrize = false;
                  isSittingOut = false;
                  tableState = STATE_ACTIVE;

                  try {
                     // Answers the init with a message holding only the table key and the same
                     // MSG_TABLE_INIT code. A failure while sending is ignored and the rest of the
                     // init still runs.
                     outBuffer.reset();
                     outStream.writeInt(tableKey); // server requires the unique
                                                      // number as first number to
                                                      // identify
                     outStream.writeInt(MSG_TABLE_INIT); // server wants the message
                                                            // reason as second
                     HoldemRequestHandler.sendGameMessage(outBuffer);
                  } catch (Exception ex) {
                  }
                  // Reports the parent's auto-fold flag back to the server as an MSG_AUTO_SET
                  // message.
                  sendSitOut(parent.hasFlagFour);
                  isTableReady = true;

                  // If a dialog is pending in DataManager it becomes this table's info, which also
                  // updates the activity's message button.
                  Dialog2 dialog1 = DataManager.getInstance().getFirstPendingDialog();
                  if (dialog1 != null) {
                     setTableInfo(dialog1);
                  }

                  break;
               }
               case MSG_ROUND_UPDATE: {
                  // Gives the named seat exactly two hole cards, replacing any it held, and adds
                  // the round text to the chat log as kind 1. A seat that is not at the table only
                  // gets the log line.
                  int seat = inStream.readInt();
                  int firstCard = inStream.readInt();
                  int secondCard = inStream.readInt();
                  final String roundLog = decodeText(inStream.readUTF());
                  for (PlayerSeat player : players) {
                     if (player.seat != seat) continue;
                     player.holeCards.removeAllElements();
                     player.holeCards.add(firstCard);
                     player.holeCards.add(secondCard);
                     break;
                  }

                  NumberedLabel logEntry = new NumberedLabel(1, roundLog);
                  chatMessages.add(logEntry);

                  break;
               }
               case MSG_TURN: {
                  int seat = inStream.readInt();
                  // The fields are read in full before any branch, because the stream must be
                  // consumed in order whichever seat is to act.
                  amountToCall = inStream.readInt();
                  minRaise = inStream.readInt();
                  int seconds = inStream.readInt();
                  currentBet = inStream.readInt();
                  canRaise = (inStream.readInt() > 0);
                  boolean hasContinuingRound = (inStream.readInt() > 0);
                  boolean hasRunnersUp = (inStream.readInt() > 0);

                  // My turn. The own seat is matched by comparing seat with DataManager's
                  // ownUserId, the same rule used in every other handler.
                  if (seat == DataManager.getInstance().ownUserId) {
                     for (PlayerSeat player : players) {
                        if (player.seat != DataManager.getInstance().ownUserId) continue;
                        myChips = player.buyIn;
                        myBet = player.rank;
                        sliderMax = player.buyIn;
                        // Worked example: call 40, min raise 20. With 50 chips, 60 exceeds the
                        // stack and the minimum becomes 50; with 100 chips the minimum is 60. The
                        // maximum is always the whole stack.
                        sliderMin = (amountToCall + minRaise > myChips)
                              ? myChips
                              : (amountToCall + minRaise);
                        sliderStep = minRaise;
                        player.lastActionType = 0;
                     }

                     // Pre-selected actions answer the turn without showing any controls, checked
                     // in this order: nothing to call with any auto option set sends a check; a
                     // call owed with auto-fold, auto-call or the dealer wait set sends a fold; an
                     // all-in pre-selection whose remembered amount still equals the call bets
                     // that amount; a skip pre-selection bets the whole stack.
                     if (amountToCall == 0
                           && (wantsAutoCheck == true || wantsAutoFold == true || wantsAutoCall == true)) {
                        resetActionFlags();
                        sendCheck();
                     } else {
                        if (amountToCall > 0
                              && (wantsAutoFold == true || wantsAutoCall == true || waitingForDealer == true)) {
                           wantsAutoCheck = false;
                           wantsAutoCall = false;
                           resetActionFlags();
                           sendFold();
                        } else {
                           // lastBetAmount is copied before it is zeroed, because sendBet has to
                           // send the remembered amount.
                           if (amountToCall == lastBetAmount && wantsAllIn == true) {
                              int checker = lastBetAmount;
                              lastBetAmount = 0;
                              resetActionFlags();
                              sendBet(checker);
                           } else {
                              if (wantsSkip == true) {
                                 resetActionFlags();
                                 sendBet(myChips);
                              } else {
                                 resetActionFlags();
                                 showBetControls = canAct;
                                 boolean found = false;
                                 // Betting is disabled only when the call is below the minimum
                                 // raise, my stack covers that raise, raising is not allowed and
                                 // the last flag from the packet is false. Example: call 10, min
                                 // raise 20, 500 chips, no raise, flag false leaves canBet false.
                                 if (amountToCall < minRaise
                                       && myChips >= minRaise
                                       && !canRaise
                                       && !hasRunnersUp) {
                                    found = true;
                                 }
                                 this.canBet = (!found ? true : false);
                                 if (tableActivity != null && tableActivity.active == true && canAct) {
                                    playSound(R.raw.warnsound_variante2);
                                 }
                              }
                           }
                        }
                     }
                  } else {
                     // Someone else is to act, so every per-seat countdown is cleared and my
                     // betting console is hidden while the pre-action checkboxes are prepared.
                     resetPlayerTimers();
                     showBetControls = false;

                     boolean checker = false;
                     if (waitingForDealer == false) {
                        for (PlayerSeat player : players) {
                           if (player.seat == DataManager.getInstance().ownUserId) {
                              showCheckOption = (amountToCall == 0
                                    && hasContinuingRound == true
                                    && canAct);
                              canCheckNow = (amountToCall == 0
                                    && hasContinuingRound == true
                                    && canAct);
                              showCallOption = (amountToCall > 0
                                    && hasContinuingRound == true
                                    && canAct);
                              // An auto-fold choice made while a call is owed also sets
                              // wantsAutoCall.
                              if (wantsAutoFold == true && amountToCall > 0) {
                                 wantsAutoCall = true;
                              }
                              showRaiseOption = (amountToCall > 0
                                    && amountToCall < player.buyIn
                                    && hasContinuingRound == true
                                    && canAct);
                              showAllInOption = (amountToCall > 0
                                    && amountToCall >= player.buyIn
                                    && hasContinuingRound == true
                                    && canAct);

                              // An all-in pre-selection is only kept while the call amount has not
                              // changed since it was chosen; any other amount clears it.
                              if (lastBetAmount != amountToCall) {
                                 lastBetAmount = 0;
                                 wantsAllIn = false;
                              }
                              checker = true;

                              break;
                           }
                        }
                     }

                     // When the dealer wait is set or my seat is not at the table, every
                     // pre-selection and checkbox is cleared.
                     if (!checker) {
                        resetActionFlags();
                     }
                  }

                  for (PlayerSeat player : players) {
                     if (player.seat == seat) {
                        player.lastActionType = 0;
                        // Only the acting seat gets a countdown deadline (now plus the turn
                        // seconds, in milliseconds), stored in totalWinnings; every other seat is
                        // set to 0. Example: 15 seconds gives now + 15000.
                        player.totalWinnings = ((long) seconds) * 1000 + System.currentTimeMillis();
                     } else {
                        player.totalWinnings = 0;
                     }
                  }

                  break;
               }
               case MSG_BET: {
                  int seat = inStream.readInt(); // the ID of the player making the bet
                  int actionType = inStream.readInt();
                  int betAmount = inStream.readInt();
                  final int playerChipCount = inStream.readInt(); // the chip count of
                                                                 // this player after this bet
                  boolean resetOthers = (inStream.readInt() > 0);
                  boolean showAction = (inStream.readInt() > 0);
                  final String betLog = decodeText(inStream.readUTF());

                  // Any action ends the running turn, so every countdown is cleared and my console
                  // is hidden.
                  resetPlayerTimers();
                  showBetControls = false;

                  for (int i = 0; i < players.size(); i++) {
                     PlayerSeat player = players.elementAt(i);
                     if (player.seat == seat) {
                        player.buyIn = playerChipCount;
                        // rank adds up what the seat has put in during the current betting round;
                        // deals, pot awards, blind updates and new hands set it back to 0.
                        player.rank += betAmount;
                        player.lastActionType = actionType;
                        if (showAction) {
                           // chips holds a time one second ahead, set only when the packet asks
                           // for the action to be shown.
                           player.chips = System.currentTimeMillis() + 1000;
                        }
                        playSound(R.raw.bieten);
                     } else if (resetOthers && player.lastActionType != 5 && player.lastActionType != 1) {
                        player.lastActionType = 0;
                     }
                  }

                  NumberedLabel betLabel = new NumberedLabel(1, betLog);
                  chatMessages.add(betLabel);
                  break;
               }
               case MSG_FOLD: {
                  int seat = inStream.readInt();
                  final String checkLog = decodeText(inStream.readUTF());

                  // The folding seat is marked with action 1, its hole cards are removed, and a
                  // timestamp one second ahead is kept in chips.
                  for (PlayerSeat player : players) {
                     if (player.seat != seat) continue;
                     player.lastActionType = 1;
                     player.allIn = false;
                     player.chips = System.currentTimeMillis() + 1000;

                     if (seat == DataManager.getInstance().ownUserId) {
                        myHoleCards.clear();
                        myHoleCards.addAll(player.holeCards);

                        if (DataManager.getInstance().isInvisible() == false
                              && DataManager.getInstance().isRegularUser() == false
                              && tableActivity != null && tableActivity.active == true) {
                           // show an ad after a number of played games
                           DataManager dataManager = DataManager.getInstance();
                           // An interstitial is shown every holdemGamesUntilAd of my folds,
                           // counted only for users who are neither invisible nor regular and
                           // while the table screen is active. Example: with a limit of 3, the
                           // third fold shows it and the counter starts again at 0.
                           boolean showAd = false;
                           dataManager.holdemGamesUntilAdCounter++;
                           if (dataManager.holdemGamesUntilAdCounter >= dataManager.holdemGamesUntilAd) {
                              showAd = true;
                              dataManager.holdemGamesUntilAdCounter = 0;
                           }
                           if (showAd) {
                              DataManager.getInterstitialManager(tableActivity).show(false);
                           }
                        }
                     }
                     // Clearing runs for any seat that folds, after my own copy was taken.
                     player.holeCards.removeAllElements();
                     break;
                  }

                  NumberedLabel tempMessage = new NumberedLabel(1, checkLog);
                  chatMessages.add(tempMessage);

                  resetPlayerTimers();
                  showBetControls = false;

                  break;
               }
               case MSG_CHECK: {
                  int seat = inStream.readInt();
                  final String foldLog = decodeText(inStream.readUTF());

                  for (PlayerSeat player : players) {
                     if (player.seat != seat) continue;
                     player.lastActionType = 2;
                     player.chips = System.currentTimeMillis() + 1000;
                     break;
                  }

                  NumberedLabel tempMessage = new NumberedLabel(1, foldLog);
                  chatMessages.add(tempMessage);

                  resetPlayerTimers();
                  showBetControls = false;

                  break;
               }
               case MSG_DEAL: {
                  // The whole board is resent each time. Only cards at an index at or past the old
                  // board size play a sound, so going from the flop to the turn (3 to 4 cards)
                  // plays one.
                  int oldBoardSize = boardCards.size();
                  boardCards.removeAllElements();
                  int cardCount = inStream.readInt();
                  for (int i = 0; i < cardCount; i++) {
                     boardCards.add(inStream.readInt());
                     if (tableActivity != null && tableActivity.active == true && i >= oldBoardSize) {
                        // One of three card sounds is picked at random for each newly visible
                        // card.
                        int r1 = random.nextInt(3);
                        playSound(r1 == 0 ? R.raw.karte0 : r1 == 1 ? R.raw.karte1 : R.raw.karte2);
                     }
                  }
                  int potSize = inStream.readInt();
                  // potAmounts has ten slots, and only the first potSize of them are overwritten.
                  for (int i = 0; i < potSize; i++) {
                     potAmounts[i] = inStream.readInt();
                  }

                  potLabel = decodeText(inStream.readUTF());
                  final String dealLog = decodeText(inStream.readUTF());

                  NumberedLabel newLabel = new NumberedLabel(1, dealLog);
                  chatMessages.add(newLabel);

                  // A new street starts: every seat's round contribution is reset, and last
                  // actions are cleared except 5 and the fold marker 1.
                  for (PlayerSeat player : players) {
                     player.rank = 0;
                     if (player.lastActionType == 5 || player.lastActionType == 1) continue;
                     player.lastActionType = 0;
                  }
                  break;
               }
               case MSG_POT_AWARD: {
                  int seat = inStream.readInt();
                  // The first int after the seat is read only to keep the stream in step and is
                  // not used.
                  inStream.readInt();
                  int winnerAmount = inStream.readInt();
                  int awardTotal = inStream.readInt();
                  final String potMessage = decodeText(inStream.readUTF());
                  // The winner's stack is replaced by the reported amount and the award is added
                  // to its currentBet; every seat's round contribution goes back to 0.
                  for (PlayerSeat player : players) {
                     if (player.seat == seat) {
                        player.buyIn = winnerAmount;
                        player.currentBet += awardTotal;
                     }
                     player.rank = 0;
                  }
                  // One award empties one pot: the first non-zero slot. Example: pots {300, 120,
                  // 0, ...} become {0, 120, 0, ...}, and the next award clears the 120.
                  for (int i = 0; i < potAmounts.length; i++) {
                     if (potAmounts[i] > 0) {
                        potAmounts[i] = 0;
                        break;
                     }
                  }

                  NumberedLabel newLabel = new NumberedLabel(1, potMessage);
                  chatMessages.add(newLabel);

                  resetPlayerTimers();
                  showBetControls = false;

                  break;
               }
               case MSG_SHOW_CARDS: {
                  int seat = inStream.readInt();

                  // The two cards replace the seat's hole cards; the first string in the packet is
                  // read only to stay in step, and the hand text is logged only when it is not
                  // empty.
                  int _card1 = inStream.readInt();
                  int _card2 = inStream.readInt();
                  inStream.readUTF();
                  final String handText = decodeText(inStream.readUTF());

                  for (PlayerSeat player : players) {
                     if (player.seat != seat) continue;
                     player.holeCards.removeAllElements();
                     player.holeCards.add(_card1);
                     player.holeCards.add(_card2);
                     break;
                  }

                  if (handText.length() > 0) {
                     NumberedLabel handLabel = new NumberedLabel(1, handText);
                     chatMessages.add(handLabel);
                  }
                  break;
               }
               case MSG_NEW_HAND: {
                  int dealerSeat = inStream.readInt();
                  int gameNumber = inStream.readInt();
                  String textMessage = inStream.readUTF();
                  // The title combines table name, my own user name, the game number and the
                  // packet text; a game number above 1 enables the last-hand button.
                  gameTitle = tableName + " - " + DataManager.getInstance().ownUsername + " - "
                        + gameNumber + ". Spiel" + textMessage;
                  hasMultipleRounds = gameNumber > 1;

                  // A new hand clears the board, my shown hole cards, each seat's cards, flags and
                  // bets, and moves the dealer marker to the seat from the packet.
                  boardCards.clear();
                  myHoleCards.clear();

                  for (int i = 0; i < players.size(); i++) {
                     PlayerSeat player = players.elementAt(i);

                     player.holeCards.removeAllElements();
                     player.allIn = false;
                     player.rank = 0;
                     player.lastActionType = 0;
                     player.currentBet = 0;
                     player.isDealer = player.seat == dealerSeat;

                     // Finished players leave the list now. i is stepped back after removal so the
                     // element that moved into the freed index is still visited. Example: removing
                     // index 2 of 5 moves the old index 3 to 2, which the loop visits next.
                     if (finishedPlayers.contains(player)) {
                        players.remove(i);
                        finishedPlayers.remove(player);
                        i--;
                     }
                  }

                  // All ten pot slots and the pot label are cleared, not only the ones the last
                  // deal used.
                  for (int i = 0; i < potAmounts.length; i++) {
                     potAmounts[i] = 0;
                  }
                  potLabel = "";

                  // With a screen attached, the shuffle sound plays and the queue closes for one
                  // second so later packets are shown after the sound; without a screen every
                  // seat's allIn is set at once.
                  if (tableActivity != null) {
                     playSound(R.raw.mischen_2);

                     // block table updates to sync new cards until sound finishes
                     isQueueOpen = false;
                     nextUpdateTime = System.currentTimeMillis() + 1000;
                  } else {
                     for (PlayerSeat player : players) {
                        player.allIn = true;
                     }
                  }

                  // Cleared at every new hand; the shown code never reads it.
                  isTableReady = false;
                  break;
               }
               case MSG_CHAT: {
                  final String anotherChatMessage = decodeText(inStream.readUTF());
                  // Chat entries use kind 2 here; game events use 1 and player chat uses 0.
                  NumberedLabel newLabel = new NumberedLabel(2, anotherChatMessage);
                  chatMessages.add(newLabel);

                  break;
               }
               case MSG_SEND_CHAT: {
                  int seat = inStream.readInt();
                  final String chatMessage = inStream.readUTF();
                  for (PlayerSeat player : players) {
                     // Only the first matching seat is handled, and a seat whose profile is
                     // premium adds nothing to the log. Otherwise a name line and a message line
                     // are logged as kind 0, and the text is kept on the seat with a time five
                     // seconds ahead in startChips.
                     if (player.seat == seat && !player.profile.premium) {
                        NumberedLabel nameLabel = new NumberedLabel(0, player.playerName + ":");
                        chatMessages.add(nameLabel);
                        NumberedLabel entryLabel = new NumberedLabel(0, chatMessage);
                        chatMessages.add(entryLabel);
                        player.actionText = chatMessage;
                        player.actionHistory.clear();
                        player.startChips = System.currentTimeMillis() + 5000;
                        break;
                     }
                  }
                  break;
               }
               case MSG_SIT_OUT: {
                  int seat = inStream.readInt();
                  boolean sitOut = (inStream.readInt() > 0);

                  for (PlayerSeat player : players) {
                     if (player.seat != seat) continue;
                     player.active = sitOut;
                     if (player.seat == DataManager.getInstance().ownUserId) {
                        canAct = sitOut;
                        waitingForMe = !sitOut;
                        myTurnActive = sitOut;
                        if (sitOut == false) {
                           lastBetAmount = 0;

                           showCallOption = false;
                           canCheckNow = false;
                           showRaiseOption = false;
                        }
                     }
                     break;
                  }
                  break;
               }
               case MSG_PLAYER_FINISHED: {
                  int seat = inStream.readInt();
                  boolean finished = (inStream.readInt() > 0);
                  boolean last = (inStream.readInt() > 0);
                  // The seat is only marked here; it is removed from players at the next new hand
                  // or when every player has finished.
                  for (PlayerSeat player : players) {
                     if (player.seat != seat) continue;
                     finishedPlayers.add(player);
                     break;
                  }

                  if (seat == DataManager.getInstance().ownUserId) {
                     tableState = STATE_FINISHED;
                     waitingForMe = false;
                     myTurnActive = false;

                     resetActionFlags();

                     hasFinished = true;
                     if (isPriceTable) {
                        isSittingOut = true;
                     }
                  }

                  if (finished == false && isSittingOut == false) {
                     for (PlayerSeat player : players) {
                        if (player.seat != seat) continue;
                        seatedPlayers.remove(player);
                        break;
                     }
                  }

                  // When every listed player has finished and the packet's last flag is false, the
                  // table is emptied, removed from the parent's games map and its tick loop
                  // stopped.
                  if (finishedPlayers.size() == players.size() && last == false) {
                     for (PlayerSeat player : finishedPlayers) {
                        players.remove(player);
                     }
                     finishedPlayers.removeAllElements();
                     tableState = STATE_FINISHED;
                     parent.games.remove(Integer.valueOf(tableKey));
                     ticking = false;
                  }

                  break;
               }
               case MSG_TABLE_REINIT: {
                  // Same layout as the init packet plus three more ints and an allIn flag per
                  // seat. No acknowledgement is sent, and the sit-out message is skipped in the
                  // final round.
                  isPriceTable = (inStream.readInt() > 0);
                  players.removeAllElements();
                  seatedPlayers.removeAllElements();
                  int numberOfPlayers = inStream.readInt(); // get number of players
                  for (int i = 0; i < numberOfPlayers; i++) { // all players have the
                                                                 // same way of being
                                                                 // created
                     int reSeat = inStream.readInt();
                     final String reName = inStream.readUTF();
                     int reAmount = inStream.readInt();
                     int reStack = inStream.readInt();
                     int reType1 = inStream.readInt();
                     int reAction = inStream.readInt();
                     int reCurrent = inStream.readInt();
                     int reWin = inStream.readInt();
                     boolean reActive = (inStream.readInt() > 0);
                     boolean reStacked = (inStream.readInt() > 0);
                     if (DataManager.getInstance().ownUserId == reSeat) {
                        canAct = reActive;
                        myTurnActive = canAct;
                     }
                     // The extra values read for this seat are passed to PlayerSeat in the same
                     // order as the stream carries them.
                     PlayerSeat setup = new PlayerSeat(reSeat, reName, reAmount, reStack, reType1, reAction, reCurrent, reWin, reActive);
                     setup.allIn = reStacked;
                     players.add(setup);

                     if (isPriceTable) {
                        seatedPlayers.add(setup);
                        HoldemRequestHandler.sendCommand(reName);
                     }
                  }

                  tableName = inStream.readUTF();
                  // The final-round flag also sets hasFinished, so the leave button shows, and it
                  // makes sendLeave skip its leave message.
                  isFinalRound = inStream.readInt() > 0;
                  hasFinished = isFinalRound;
                  int count = inStream.readInt();
                  // As with init, the count from the packet is the key and the table key the
                  // value.
                  parent.userCounts.put(count, tableKey);

                  playersPerTable = inStream.readInt();
                  tournamentPrize = "";

                  showPrize = false;
                  isSittingOut = false;
                  tableState = STATE_ACTIVE;

                  waitingForDealer = false;

                  autoCheck = parent.hasFlagTwo;
                  autoFold = parent.hasFlagFour;

                  // Outside the final round the parent's auto-fold flag is sent again as
                  // MSG_AUTO_SET.
                  if (!isFinalRound) sendSitOut(parent.hasFlagFour);
                  isTableReady = false;

                  Dialog2 dialog = DataManager.getInstance().getFirstPendingDialog();
                  if (dialog != null)
                     setTableInfo(dialog);

                  break;
               }
               case MSG_BLINDS: {
                  // Overwrites only the first potCount pot slots and resets every seat's round
                  // contribution.
                  int potCount = inStream.readInt();
                  for (int i = 0; i < potCount; i++) {
                     potAmounts[i] = inStream.readInt();
                  }
                  for (PlayerSeat player : players) {
                     player.rank = 0;
                  }
                  break;
               }
               case MSG_TIMER:
                  // Five ints in fixed order: current small and big blind, seconds to the next
                  // level, next small and big blind. Each tick then counts the seconds down by
                  // one.
                  blindAmounts[0] = inStream.readInt();
                  blindAmounts[1] = inStream.readInt();
                  secondsRemaining = inStream.readInt();
                  bets[0] = inStream.readInt();
                  bets[1] = inStream.readInt();
                  // Only stored here; the shown countdown comes from the per-tick decrement.
                  lastTickTime = System.currentTimeMillis();

                  break;
               case MSG_RECONNECT: {
                  // Moves the first seat that carries the old id to the new id and loads the
                  // profile for the new id.
                  int oldSeat = inStream.readInt();
                  int newSeat = inStream.readInt();
                  for (final PlayerSeat player : players) {
                     if (player.seat == oldSeat) {
                        player.seat = newSeat;
                        player.profile = DataManager.getInstance().getUserById(newSeat);
                        break;
                     }
                  }

                  break;
               }
               case MSG_TIMEOUT: {
                  // The deadline is the given seconds times 1000 plus the current time. Example:
                  // 20 seconds shows the timeout layout for about 20000 ms.
                  int timeoutSeconds = inStream.readInt();
                  timeoutActive = true;
                  timeoutDeadline = timeoutSeconds * 1000 + System.currentTimeMillis();
                  break;
               }
               case MSG_RESET:
                  resetActionFlags();

                  break;
               case MSG_TOURNAMENT_WIN: {
                  // The prize text is empty when there is no prize money.
                  myPlace = inStream.readInt();
                  int prizeMoney = inStream.readInt();

                  tournamentPrize = (prizeMoney > 0) ? DataManager.getInstance().formatCreditsCr(prizeMoney) : "";
                  // The winner view shows for five seconds on a price table only with prize money,
                  // and on a play-money table whenever the place is below 4.
                  if ((isPriceTable && prizeMoney > 0) || (!isPriceTable && myPlace < 4)) {
                     prizeDisplayUntil = System.currentTimeMillis() + 5000;
                     showPrize = true;
                  }

                  // The applause sound plays only for first place while the screen is in front.
                  if (tableActivity != null && tableActivity.active == true && myPlace == 1) {
                     playSound(R.raw.applaus);
                  }
                  break;
               }
               case MSG_TABLE_LOG: {
                  // The entries are collected into a new list first, so the whole stream is
                  // consumed even when the result is then discarded for a finished table.
                  roundNumber = inStream.readInt();
                  Vector<NumberedLabel> logInstance = new Vector<NumberedLabel>();
                  int logEntries = inStream.readInt();
                  for (int i = 0; i < logEntries; i++) {
                     final String logEntry = decodeText(inStream.readUTF());
                     NumberedLabel logLabel = new NumberedLabel(1, logEntry);
                     logInstance.add(logLabel);
                  }

                  if (tableState != STATE_FINISHED) {
                     tableLog.removeAllElements();
                     tableLog.addAll(logInstance);
                  }

                  break;
               }
               case MSG_JOIN: {
                  // sent by the server if a new player joins the game
                  int id = inStream.readInt();
                  // The new seat is read like an init record without the two extra values. On a
                  // price table it is added to seatedPlayers and its name passed on, except for my
                  // own id.
                  String name = inStream.readUTF();
                  int amount = inStream.readInt();
                  int stack = inStream.readInt();
                  int type1 = inStream.readInt();
                  int action = inStream.readInt();
                  boolean allin = inStream.readInt() > 0;
                  PlayerSeat player = new PlayerSeat(id, name, amount, stack, type1, action, 0, 0, allin);
                  players.add(player);
                  if (isPriceTable && id != DataManager.getInstance().ownUserId) {
                     seatedPlayers.add(player);
                     HoldemRequestHandler.sendCommand(name);
                  }
                  break;
               }
               case MSG_REMOVE_SEAT: {
                  // The table unregisters itself from the parent and stops its tick loop; packets
                  // still queued are handled in this drain, but no later tick runs.
                  parent.games.remove(Integer.valueOf(tableKey));
                  ticking = false;
                  break;
               }
               default:
                  break;
            }
         }

         // Checked after the drain, so a timeout set by a packet in this tick is not cleared
         // before the view shows it.
         if (timeoutActive && timeoutDeadline < System.currentTimeMillis()) {
            timeoutActive = false;
         }
      } catch (Exception ex) {
      }

      // Runs even when the drain ended in an exception, so the screen still reflects every packet
      // handled before it.
      refreshView();
   }

   /**
    * Clears every pre-action checkbox and pre-selection together, so no stale automatic action
    * survives into a later turn.
    */
   private void resetActionFlags() {
      showCallOption = false;
      canCheckNow = false;
      showRaiseOption = false;

      showCheckOption = false;
      showAllInOption = false;

      wantsAutoCheck = false;
      wantsAutoFold = false;
      wantsAutoCall = false;

      wantsAllIn = false;
      wantsSkip = false;
   }

   /**
    * Spanish locales get SpanishTranslator's version, other non-German locales get
    * GermanTranslator's English version, and German locales get the server text unchanged.
    */
   private static String decodeText(String input) {
      String dance = input;
      if (DataManager.getInstance().isSpanishLocale()) {
         dance = SpanishTranslator.translateToSpanish(input);
      } else if (!DataManager.getInstance().isGermanLocale()) {
         dance = GermanTranslator.translateToEnglish(input);
      }

      return dance;
   }

   /**
    * Does nothing when game sound is off or the table screen is not in front. Each call creates
    * its own MediaPlayer and releases it when playback completes, so overlapping sounds do not
    * share a player.
    */
   private void playSound(int soundResourceNumber) {
      if (DataManager.getInstance().soundInGames && tableActivity != null && (tableActivity.active == true)) {
         MediaPlayer mp = MediaPlayer.create(DataManager.getInstance().getContext(), soundResourceNumber);
         mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(final MediaPlayer mp) {
               mp.release();
            }

         });
         mp.start();
      }
   }

   private void resetPlayerTimers() {
      for (PlayerSeat player : players) {
         player.totalWinnings = 0;
      }
   }

   /**
    * Called with a message code and the packet body. An init or reinit throws away every packet
    * still queued, because the table is rebuilt from scratch, and opens the table screen before
    * the packet itself is queued.
    */
   public final void enqueueMessage(int n, DataInputStream dataInputStream) {
      try {
         if (MSG_TABLE_INIT == n || MSG_TABLE_REINIT == n) {
            messageQueue.clear();
            Intent iX = new Intent(DataManager.getInstance().getContext(), HoldemTableActivity.class);
            iX.putExtra("tablekey", tableKey);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context held by DataManager, not from an Activity.
            iX.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DataManager.getInstance().getContext().startActivity(iX);
         }

         // put() waits only if the queue is full; the unbounded LinkedBlockingQueue never is, so
         // enqueueing does not block. Any exception here is ignored and the packet is lost.
         this.messageQueue.put(new IncomingPacket(n, dataInputStream));
      } catch (Exception ex) {}
   }

   /**
    * Copies the table state into the widgets on each tick and after a bet. It does nothing without
    * an attached activity and reads the state through tableActivity.table, not through this
    * object's own fields.
    */
   public final void refreshView() {
      if (tableActivity == null) return;
      tableActivity.mainLayout.setBackgroundResource(tableActivity.table.isPriceTable ? R.drawable.holdem_bgrd_price : R.drawable.holdem_bgrd);
      tableActivity.historyAdapter.notifyDataSetChanged();

      tableActivity.gameView.invalidate();
      tableActivity.settingsView.invalidate();

      // The blind label shows "small / big".
      tableActivity.currentLimit.setText(tableActivity.table.blindAmounts[0] + " / " + tableActivity.table.blindAmounts[1]);
      // Minutes and zero-padded seconds. Example: 125 seconds shows 2:05, and 9 seconds shows
      // 0:09.
      tableActivity.currentLimitDuration.setText((tableActivity.table.secondsRemaining / 60) + ":" + ((tableActivity.table.secondsRemaining % 60) < 10 ? "0" : "") + ((tableActivity.table.secondsRemaining % 60)));
      tableActivity.nextLimit.setText(tableActivity.table.bets[0] + " / " + tableActivity.table.bets[1]);

      // Console shown: the slider's position is set to the minimum only when the console was
      // hidden before, so moving the slider is not undone on every tick, while its range and step
      // are reapplied every time.
      if (tableActivity.table.showBetControls) {
         if (tableActivity.consoleLayout.getVisibility() != View.VISIBLE) {
            tableActivity.slider.minValue = tableActivity.table.sliderMin;
            tableActivity.slider.maxValue = tableActivity.table.sliderMax;
            tableActivity.slider.step = tableActivity.table.sliderStep;
            tableActivity.slider.setSliderValue(tableActivity.table.sliderMin);
         }

         tableActivity.consoleLayout.setVisibility(View.VISIBLE);
         // An empty board means pre-flop: the 2bb and 3bb buttons show; after the flop the
         // half-pot and three-quarter-pot buttons take their place.
         boolean preFlop = tableActivity.table.boardCards.size() == 0;
         tableActivity.selectHalfPotButton.setVisibility(preFlop ? View.GONE : View.VISIBLE);
         tableActivity.selectThreeQuarterButton.setVisibility(preFlop ? View.GONE : View.VISIBLE);
         tableActivity.select2bbButton.setVisibility(preFlop ? View.VISIBLE : View.GONE);
         tableActivity.select3bbButton.setVisibility(preFlop ? View.VISIBLE : View.GONE);

         // Call shows only when something is owed and check only when nothing is owed (zero or
         // less), so exactly one of the two is visible.
         tableActivity.callButton.setVisibility(tableActivity.table.amountToCall == 0 ? View.GONE : View.VISIBLE);
         tableActivity.checkButton.setVisibility(tableActivity.table.amountToCall <= 0 ? View.VISIBLE : View.GONE);
         tableActivity.slider.minValue = tableActivity.table.sliderMin;
         tableActivity.slider.maxValue = tableActivity.table.sliderMax;
         tableActivity.slider.step = tableActivity.table.sliderStep;

         final String callText = tableActivity.getString(R.string.holdem_Call) + "\n" + tableActivity.table.amountToCall;
         tableActivity.callButton.setText(callText);

         // The enabled states are rewritten only when canBet differs from the slider's current
         // state.
         if (tableActivity.table.canBet != tableActivity.slider.enabled) {
            tableActivity.slider.enabled = tableActivity.table.canBet;
            tableActivity.selectMinButton.setEnabled(tableActivity.table.canBet);
            tableActivity.select2bbButton.setEnabled(tableActivity.table.canBet);
            tableActivity.select3bbButton.setEnabled(tableActivity.table.canBet);
            tableActivity.selectHalfPotButton.setEnabled(tableActivity.table.canBet);
            tableActivity.selectThreeQuarterButton.setEnabled(tableActivity.table.canBet);
            tableActivity.selectPotButton.setEnabled(tableActivity.table.canBet);
            tableActivity.selectAllinButton.setEnabled(tableActivity.table.canBet);
            tableActivity.betButton.setEnabled(tableActivity.table.canBet);
         }

         tableActivity.iAmBackButton.setVisibility(View.INVISIBLE);
         tableActivity.leaveTableButton.setVisibility(View.INVISIBLE);
      } else {
         tableActivity.consoleLayout.setVisibility(View.INVISIBLE);
         tableActivity.iAmBackButton.setVisibility(tableActivity.table.waitingForMe ? View.VISIBLE : View.INVISIBLE);
         tableActivity.leaveTableButton.setVisibility(tableActivity.table.hasFinished ? View.VISIBLE : View.INVISIBLE);
      }

      if (tableActivity.table.myHoleCards.size() == 2) {
         RelativeLayout.LayoutParams param;

         param = new RelativeLayout.LayoutParams(tableActivity.gameView.getBoardCardSize().x, tableActivity.gameView.getBoardCardSize().y);
         param.addRule(RelativeLayout.CENTER_VERTICAL);
         param.addRule(RelativeLayout.LEFT_OF, tableActivity.iAmBackButton.getId());
         tableActivity.muckedCardImages[1].setLayoutParams(param);
         tableActivity.muckedCardImages[1].setImageResource(CardImages.cardDrawableId(tableActivity.table.myHoleCards.elementAt(1)));
         tableActivity.muckedCardImages[1].setVisibility(View.VISIBLE);

         param = new RelativeLayout.LayoutParams(tableActivity.gameView.getBoardCardSize().x, tableActivity.gameView.getBoardCardSize().y);
         param.addRule(RelativeLayout.CENTER_VERTICAL);
         param.addRule(RelativeLayout.LEFT_OF, tableActivity.muckedCardImages[1].getId());
         tableActivity.muckedCardImages[0].setLayoutParams(param);
         tableActivity.muckedCardImages[0].setImageResource(CardImages.cardDrawableId(tableActivity.table.myHoleCards.elementAt(0)));
         tableActivity.muckedCardImages[0].setVisibility(View.VISIBLE);

         tableActivity.muckedCardHeader.setVisibility(View.VISIBLE);
      } else {
         // With anything but two cards, both images and their header are hidden.
         int i;
         for (i = 0; i < 2; i++) {
            tableActivity.muckedCardImages[i].setVisibility(View.INVISIBLE);
         }

         tableActivity.muckedCardHeader.setVisibility(View.INVISIBLE);
      }

      // The checkbox panel is visible while any of the five pre-action options is offered.
      if (tableActivity.table.showCheckOption || tableActivity.table.canCheckNow || tableActivity.table.showCallOption || tableActivity.table.showRaiseOption || tableActivity.table.showAllInOption) {
         tableActivity.preCheckboxView.setVisibility(View.VISIBLE);
         tableActivity.preCheckboxView.invalidate();
      } else {
         tableActivity.preCheckboxView.setVisibility(View.INVISIBLE);
      }

      if (tableActivity.table.showPrize) {
         tableActivity.winnerView.setVisibility(View.VISIBLE);
         tableActivity.winnerView.invalidate();
      } else {
         tableActivity.winnerView.setVisibility(View.INVISIBLE);
      }

      // The last-hand layout is hidden whenever its button is, so it cannot stay open without a
      // button.
      tableActivity.lastHandButton.setVisibility(tableActivity.table.hasMultipleRounds ? View.VISIBLE : View.INVISIBLE);
      if (tableActivity.lastHandButton.getVisibility() == View.INVISIBLE) {
         tableActivity.lastHandLayout.setVisibility(View.INVISIBLE);
      }

      // The timeout layout is visible only while a timeout from MSG_TIMEOUT is running.
      tableActivity.muckCardsLayout.setVisibility(tableActivity.table.timeoutActive ? View.VISIBLE : View.INVISIBLE);

      // Lets the activity reflect the current table info dialog set by setTableInfo.
      tableActivity.updateEdenMessageButton();
   }

   public static void noOp() {

   }

   /**
    * Chat goes out as table key, MSG_SEND_CHAT and the text in modified UTF-8; a failed send is
    * ignored.
    */
   public void sendMessage(final String message) {
      try {
         // Resetting first means only this message's bytes are sent, even though the same buffer
         // serves every send method.
         this.outBuffer.reset();
         this.outStream.writeInt(tableKey);
         this.outStream.writeInt(MSG_SEND_CHAT);
         outStream.writeUTF(message);
         HoldemRequestHandler.sendGameMessage(this.outBuffer);
      } catch (Exception ex) {
      }
   }

   /**
    * A check carries only the table key and MSG_CHECK.
    */
   public final void sendCheck() {
      try {
         this.outBuffer.reset();
         this.outStream.writeInt(this.tableKey);
         this.outStream.writeInt(MSG_CHECK);
         HoldemRequestHandler.sendGameMessage(this.outBuffer);
      } catch (Exception ex) {
      }
   }

   /**
    * A fold carries only the table key and MSG_FOLD.
    */
   public final void sendFold() {
      try {
         this.outBuffer.reset();
         this.outStream.writeInt(this.tableKey);
         this.outStream.writeInt(MSG_FOLD);
         HoldemRequestHandler.sendGameMessage(this.outBuffer);
      } catch (Exception ex) {
      }
   }

   /**
    * Sends the amount after the code; the same message serves every bet size, including the whole
    * stack when wantsSkip is set. The countdowns are cleared and the view refreshed right away
    * instead of waiting for the next tick.
    */
   public final void sendBet(final int n) {
      try {
         this.outBuffer.reset();
         this.outStream.writeInt(this.tableKey);
         this.outStream.writeInt(MSG_BET);
         this.outStream.writeInt(n);
         HoldemRequestHandler.sendGameMessage(this.outBuffer);
         resetPlayerTimers();
         refreshView();
      } catch (Exception ex) {
      }
   }

   /**
    * Sends MSG_AUTO_SET with the flag as 1 or 0; init and reinit call it with the parent's
    * auto-fold flag.
    */
   public final void sendSitOut(final boolean n) {
      try {
         this.outBuffer.reset();
         this.outStream.writeInt(this.tableKey);
         this.outStream.writeInt(MSG_AUTO_SET);
         this.outStream.writeInt(n ? 1 : 0);
         HoldemRequestHandler.sendGameMessage(this.outBuffer);
      } catch (Exception ex) {
      }
   }

   /**
    * Sends MSG_TIMEOUT with the flag as 1 or 0.
    */
   public final void sendSitBackIn(final boolean b) {
      try {
         this.outBuffer.reset();
         this.outStream.writeInt(tableKey);
         this.outStream.writeInt(MSG_TIMEOUT);
         this.outStream.writeInt(b ? 1 : 0);
         HoldemRequestHandler.sendGameMessage(this.outBuffer);
      } catch (Exception ex) {
      }
   }

   /**
    * Opens ReadCardActivity for the seat's player name; it needs an attached table activity to
    * start from.
    */
   public void showVK(PlayerSeat seat) {
      Intent intent = new Intent(tableActivity, ReadCardActivity.class);
      intent.putExtra("username", seat.playerName);
      tableActivity.startActivity(intent);
   }

   /**
    * hasFinished is cleared first, so the leave button is hidden after the next refresh.
    */
   public void leaveTable() {
      hasFinished = false;
      sendLeave();
   }

   /**
    * Only a finished table does anything here, and the state drops to STATE_NONE so a second call
    * is ignored. The leave message goes out only when more than one player remains and it is not
    * the final round.
    */
   public final void sendLeave() {
      if (tableState == STATE_FINISHED) {
         tableState = STATE_NONE;

         if (players.size() > 1 && isFinalRound == false) {
            try {
               this.outBuffer.reset();
               this.outStream.writeInt(this.tableKey);
               this.outStream.writeInt(MSG_LEAVE_ACK);
               HoldemRequestHandler.sendGameMessage(this.outBuffer);
            } catch (Exception ex) {
            }
         }
      }
   }

   /**
    * Flags are packed as bits: hasFlagOne 1, autoCheck 2, autoFold 4. Example: all three set gives
    * 7. It is sent through the parent's buffer, not outBuffer.
    */
   public final void sendForceShowdown() {
      // The local copy shadows the field; it is the same handler object.
      HoldemRequestHandler parent = this.parent;
      int n = 0;
      if (this.autoCheck) {
         n |= 2;
      }
      if (this.autoFold) {
         n |= 4;
      }
      try {
         parent.outBuffer.reset();
         // The parent's hasFlagOne becomes bit 1 at write time, combined with the auto bits set
         // above.
         parent.outStream.writeInt(n | (parent.hasFlagOne ? 1 : 0));
         parent.sendRequest(190);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * @param tableInfo
    */
   public void setTableInfo(Dialog2 tableInfo) {
      // The activity's message button is updated at once only when a table screen is attached;
      // otherwise refreshView does it on the next tick.
      this.tableinfo = tableInfo;
      if (tableActivity != null)
         tableActivity.updateEdenMessageButton();
   }
}
