package de.jaltavik.mobile.android.base.skat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.skat.data.GameScore;
import de.jaltavik.mobile.android.base.skat.data.SkatCard;
import de.jaltavik.mobile.android.base.skat.data.SkatPlayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Client state of the running skat game, shown by SkatGameActivity. SkatManager hands every game
 * request of the SKAT service to handleRequest. Players are named by user id; cards by their
 * SkatCard id. Requests from the server:
 * 395 / 202 (tournament round) seated: 3 x int playerId in playing order, int prizeLevel, boolean tournament;
 * 300 int prizeLevel, boolean tournament; 396 dealt: int n, n x card; 397 bid question: int value, UTF yes, UTF no;
 * 399 bid text: int playerId, UTF text; 403 bidding over; 405 choice: int requestType, int n, n x (UTF text, boolean enabled);
 * 10 choice withdrawn; 411 skat taken up: int n, n x card; 412 own turn: int seconds; 416 card played: int playerId, card;
 * 417 trick taken: int playerId; 418 game announced: int declarerId, int gameType (as GameScore.type), UTF status text;
 * 419 player status: int playerId, UTF text; 421 result: UTF title, UTF left, UTF right, int n, n x card;
 * 422 result closed; 424 game over; 425 open cards: int playerId, int n, n x card; 427 give-away offered;
 * 435 declarer options: boolean throwCards, boolean schenken; 438 chat: int playerId, UTF text;
 * 440 UTF system message; 441 boolean rating enabled; 960 int seconds left; 135 the running game's
 * score sheet: int n, n x a round as in SKAT 137.
 * The client answers with SKAT 10 button presses (SkatManager.sendButtonPress) and sends chat as 438.
 */
public class SkatGame {

	private static final String TAG = SkatGame.class.getName();

	final SkatManager manager;
	SkatGameActivity activity;

	final Vector<SkatPlayer> players = new Vector<SkatPlayer>();
	SkatPlayer leftPlayer, rightPlayer, centerPlayer;
	final Vector<SkatCard> hand = new Vector<SkatCard>();

	boolean reizPhase;
	String[] reizTexts = {"", ""};
	int reizDirectValue;
	int reizValue;

	final Vector<String> requestTexts = new Vector<String>();
	final Vector<Boolean> requestEnabled = new Vector<Boolean>();
	private int requestType;

	boolean skatSelectActive, schenkenEnabled, schenkenConfirmEnabled, throwCardsEnabled, resultVisible,
			ratePlayersEnabled, pendingRefresh, stichPlaceholderActive;
	int timeLeft;
	String statusMessage = "", resultTitle = "", resultLeftText = "", resultRightText = "", systemMessage;
	final Vector<SkatCard> resultCards = new Vector<SkatCard>();
	final String[] chatMessages = new String[4];

	Vector<SkatCard> lastStichCards = new Vector<SkatCard>();
	int lastStichWinner;
	final SkatCard[] currentStichCards = new SkatCard[3];
	int[] currentStichOrder = {0, 1, 2};
	private SkatCard leadCard;
	int lastCardId = -1;

	int orderIndex;
	private int gameType;
	Dialog2 edenMessageDialog;
	int prizeLevel;
	private boolean tournament;
	final Vector<GameScore> gameScores = new Vector<GameScore>();

	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (timeLeft > 0) {
				timeLeft--;
				if (activity != null) {
					activity.updateCountdown();
				}
				timer.postDelayed(this, 1000);
			}
		}
	};

	public SkatGame(SkatManager manager) {
		this.manager = manager;
	}

	final void handleRequest(int request, int senderId, DataInputStream in) throws IOException {
		switch (request) {
		case 202:
		case 395:
			players.clear();
			for (int i = 0; i < 3; i++) {
				SkatPlayer p = manager.findPlayerById(in.readInt());
				if (p != null) {
					players.add(p);
				}
			}
			prizeLevel = in.readInt();
			tournament = in.readBoolean() || request == 202;
			int own = 0;
			for (int i = 0; i < players.size(); i++) {
				if (players.get(i).id == DataManager.getInstance().ownUserId) {
					own = i;
				}
			}
			centerPlayer = players.size() > own ? players.get(own) : null;
			leftPlayer = players.size() > 1 ? players.get((own + 1) % players.size()) : null;
			rightPlayer = players.size() > 2 ? players.get((own + 2) % players.size()) : null;
			for (SkatPlayer p : players) {
				p.status = "";
				p.reizText = "";
				p.cards = null;
			}
			newDeal();
			gameScores.clear();
			if (activity == null) {
				Intent intent = new Intent(DataManager.getInstance().getContext(), SkatGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DataManager.getInstance().getContext().startActivity(intent);
			}
			break;
		case 300:
			prizeLevel = in.readInt();
			tournament = in.readBoolean();
			break;
		case 396:
			newDeal();
			readCards(in, hand);
			sortHand();
			break;
		case 397:
		{
			int value = in.readInt();
			reizTexts = new String[] {in.readUTF(), in.readUTF()};
			reizDirectValue = value;
			reizPhase = true;
			// A value accepted in the bid panel answers every question up to it by itself.
			if (reizValue >= value) {
				answerReiz(true);
			}
		}
			break;
		case 399:
		{
			SkatPlayer p = manager.findPlayerById(in.readInt());
			if (p != null) {
				p.reizText = in.readUTF();
			}
		}
			break;
		case 403:
			reizPhase = false;
			reizValue = 0;
			reizDirectValue = 0;
			for (SkatPlayer p : players) {
				p.reizText = "";
			}
			break;
		case 405:
			requestType = in.readInt();
			requestTexts.clear();
			requestEnabled.clear();
			for (int n = in.readInt(); n > 0; n--) {
				requestTexts.add(in.readUTF());
				requestEnabled.add(in.readBoolean());
			}
			break;
		case 10:
			requestTexts.clear();
			requestEnabled.clear();
			skatSelectActive = false;
			stichPlaceholderActive = false;
			setTimeLeft(0);
			break;
		case 411:
			readCards(in, hand);
			sortHand();
			skatSelectActive = true;
			break;
		case 412:
			stichPlaceholderActive = true;
			setTimeLeft(in.readInt());
			break;
		case 416:
			placeCard(positionOf(in.readInt()), new SkatCard(in.readInt()));
			break;
		case 417:
		{
			lastStichWinner = positionOf(in.readInt());
			Vector<SkatCard> stich = new Vector<SkatCard>();
			for (int i = 0; i < 3; i++) {
				if (currentStichCards[currentStichOrder[i]] != null) {
					stich.add(currentStichCards[currentStichOrder[i]]);
				}
			}
			// emptied after all three are taken, in the order they were played
			Arrays.fill(currentStichCards, null);
			lastStichCards = stich;
			leadCard = null;
		}
			break;
		case 418:
		{
			SkatPlayer declarer = manager.findPlayerById(in.readInt());
			gameType = in.readInt();
			statusMessage = in.readUTF();
			if (declarer != null) {
				declarer.status = statusMessage;
			}
			sortHand();
		}
			break;
		case 419:
		{
			SkatPlayer p = manager.findPlayerById(in.readInt());
			String text = in.readUTF();
			if (p != null) {
				p.status = text;
			}
		}
			break;
		case 421:
			resultTitle = in.readUTF();
			resultLeftText = in.readUTF();
			resultRightText = in.readUTF();
			resultCards.clear();
			readCards(in, resultCards);
			resultVisible = true;
			break;
		case 422:
			resultVisible = false;
			resultTitle = "";
			break;
		case 424:
			reset();
			return;
		case 425:
		{
			SkatPlayer p = manager.findPlayerById(in.readInt());
			Vector<SkatCard> cards = new Vector<SkatCard>();
			readCards(in, cards);
			if (p != null) {
				p.cards = cards.size() > 0 ? cards : null;
			}
		}
			break;
		case 427:
			schenkenConfirmEnabled = true;
			break;
		case 435:
			throwCardsEnabled = in.readBoolean();
			schenkenEnabled = in.readBoolean();
			break;
		case 438:
		{
			int pos = positionOf(in.readInt());
			chatMessages[pos < 0 ? 3 : pos] = in.readUTF();
		}
			break;
		case 440:
			systemMessage = in.readUTF();
			break;
		case 441:
			ratePlayersEnabled = in.readBoolean();
			break;
		case 960:
			setTimeLeft(in.readInt());
			break;
		case 135:
			gameScores.clear();
			for (int n = in.readInt(); n > 0; n--) {
				gameScores.add(readScore(in));
			}
			break;
		default:
			break;
		}
		if (activity != null) {
			activity.updateViews();
		}
	}

	/** One round in the layout of SKAT 137. */
	private static GameScore readScore(DataInputStream in) throws IOException {
		GameScore g = new GameScore();
		in.readInt();
		g.number = in.readInt();
		in.readShort();
		in.skipBytes(5);
		g.gameValue = in.readInt();
		g.points = in.readInt();
		g.setType(in.readInt());
		g.hand = in.readBoolean();
		g.schneider = in.readBoolean();
		g.schwarz = in.readBoolean();
		g.ouvert = in.readBoolean();
		g.schneiderAngesagt = in.readBoolean();
		g.schwarzAngesagt = in.readBoolean();
		g.bidValue = in.readInt();
		g.declarer = (in.readInt() + 2) % 3;
		String[] names = new String[3];
		int[][] values = new int[3][3];
		for (int i = 0; i < 3; i++) {
			int l = (i + 2) % 3;
			names[l] = in.readUTF();
			for (int j = 0; j < 3; j++) {
				values[l][j] = in.readInt();
			}
		}
		for (int i = 0; i < 3; i++) {
			g.playerNames.add(names[i]);
			g.playerPoints.add(values[i][0]);
			g.wonGames.add(values[i][1]);
			g.lostGames.add(values[i][2]);
		}
		g.setMultiplier(in.readInt());
		g.won = in.readBoolean();
		g.contra = in.readBoolean();
		g.re = in.readBoolean();
		g.bock = in.readBoolean();
		in.readBoolean();
		return g;
	}

	private static void readCards(DataInputStream in, Vector<SkatCard> cards) throws IOException {
		for (int n = in.readInt(); n > 0; n--) {
			cards.add(new SkatCard(in.readInt()));
		}
	}

	/** 0 left, 1 right, 2 own seat, -1 nobody at this table. */
	private int positionOf(int playerId) {
		if (leftPlayer != null && leftPlayer.id == playerId) return 0;
		if (rightPlayer != null && rightPlayer.id == playerId) return 1;
		if (centerPlayer != null && centerPlayer.id == playerId) return 2;
		return -1;
	}

	private void newDeal() {
		hand.clear();
		for (int i = 0; i < 3; i++) {
			currentStichCards[i] = null;
			chatMessages[i] = null;
		}
		lastStichCards = new Vector<SkatCard>();
		leadCard = null;
		lastCardId = -1;
		gameType = 0;
		reizPhase = false;
		reizValue = 0;
		requestTexts.clear();
		requestEnabled.clear();
		skatSelectActive = schenkenEnabled = schenkenConfirmEnabled = throwCardsEnabled = false;
		stichPlaceholderActive = resultVisible = false;
		resultTitle = "";
		statusMessage = "";
		setTimeLeft(0);
		for (SkatPlayer p : players) {
			p.cards = null;
		}
		pendingRefresh = true;
	}

	private void placeCard(int pos, SkatCard card) {
		if (pos < 0 || (currentStichCards[pos] != null && currentStichCards[pos].id == card.id)) {
			return;
		}
		if (leadCard == null) {
			leadCard = card;
		}
		currentStichCards[pos] = card;
		lastCardId = card.id;
		// the card played last lies on top
		int[] order = new int[3];
		int j = 0;
		for (int p : currentStichOrder) {
			if (p != pos) {
				order[j++] = p;
			}
		}
		order[2] = pos;
		currentStichOrder = order;
		SkatPlayer p = pos == 0 ? leftPlayer : (pos == 1 ? rightPlayer : null);
		if (p != null && p.cards != null) {
			for (int i = 0; i < p.cards.size(); i++) {
				if (p.cards.get(i).id == card.id) {
					p.cards.remove(i);
					break;
				}
			}
		}
	}

	private void setTimeLeft(int seconds) {
		timer.removeCallbacks(tick);
		timeLeft = seconds;
		if (seconds > 0) {
			timer.postDelayed(tick, 1000);
		}
	}

	private SkatCard findCard(int cardId) {
		for (SkatCard card : hand) {
			if (card.id == cardId) {
				return card;
			}
		}
		return null;
	}

	/** The suit a card follows: the trumps (jacks, and the trump suit) count as colour 4, except in null. */
	private int colourOf(SkatCard card) {
		if (gameType == 6) return card.suit;
		if (card.isJack() || (gameType >= 1 && gameType <= 4 && card.suit == gameType - 1)) return 4;
		return card.suit;
	}

	/** A card must follow the colour led when the hand holds that colour. */
	final boolean canPlayCard(int cardId) {
		SkatCard card = findCard(cardId);
		if (card == null) return false;
		if (leadCard == null || colourOf(card) == colourOf(leadCard)) return true;
		for (SkatCard c : hand) {
			if (colourOf(c) == colourOf(leadCard)) return false;
		}
		return true;
	}

	/** Answers the asked bid (SKAT 397's value); the panel's own value only decides whether it is answered. */
	final void answerReiz(boolean yes) {
		manager.sendButtonPress(397, yes ? 1 : 0, reizDirectValue);
	}

	final void requestButtonPressed(int index) {
		requestTexts.clear();
		requestEnabled.clear();
		manager.sendButtonPress(requestType, index, reizValue);
	}

	/** Both cards are put into the skat. */
	final void playCard(int skatCardId, int cardId) {
		hand.remove(findCard(skatCardId));
		hand.remove(findCard(cardId));
		skatSelectActive = false;
		pendingRefresh = true;
		manager.sendButtonPress(411, cardId, skatCardId);
	}

	final void putCardIntoStich(int cardId) {
		SkatCard card = findCard(cardId);
		if (card == null) return;
		hand.remove(card);
		placeCard(2, card);
		stichPlaceholderActive = false;
		setTimeLeft(0);
		pendingRefresh = true;
		manager.sendButtonPress(412, 0, cardId);
	}

	final void sendMessage(String message) {
		try {
			manager.outBuffer.reset();
			manager.outStream.writeUTF(message);
			SkatManager.sendSkatRequest(438, 0, manager.outBuffer);
			chatMessages[2] = message;
		} catch (IOException e) {
		}
	}

	/**
	 * Order 0: jacks, then clubs, spades, hearts, diamonds from ace down (10 after the ace);
	 * 1: the same colours in null order; 2 and 3: as 0 and 1 with red and black alternating.
	 */
	final void changeOrder() {
		orderIndex = (orderIndex + 1) % 4;
		sortHand();
		if (activity != null) {
			activity.updateViews();
		}
	}

	private void sortHand() {
		final int[] nullRank = {7, 6, 5, 3, 2, 1, 4, 0};
		final int[] colours = orderIndex < 2 ? new int[] {3, 2, 1, 0} : new int[] {3, 1, 2, 0};
		Collections.sort(hand, new Comparator<SkatCard>() {
			private int key(SkatCard c) {
				if (c.id < 0) return 100;
				boolean nullOrder = orderIndex % 2 == 1;
				if (c.isJack() && !nullOrder) return 3 - c.suit;
				int colour = 0;
				while (colours[colour] != c.suit) colour++;
				return 10 + colour * 8 + (nullOrder ? nullRank[c.rank] : 7 - c.rank);
			}

			@Override
			public int compare(SkatCard a, SkatCard b) {
				return key(a) - key(b);
			}
		});
		pendingRefresh = true;
	}

	final boolean isSeated() {
		return manager.isInGame() || manager.isClosing() || manager.isInTournamentRound();
	}

	final boolean isTournament() {
		return tournament;
	}

	final boolean isPrizeMode() {
		return prizeLevel > 0;
	}

	/** Gives up the seat in the running game (SKAT 10/424). */
	final void leaveGame() {
		manager.leaveTable(DataManager.getInstance().ownUserId);
	}

	final void leaveTable() {
		manager.sendLeaveTable();
	}

	final void ignorePlayer(SkatPlayer player) {
		if (player != null) {
			DataManager.getInstance().addToIgnored(player.name);
			DataManager.getInstance().saveIgnoredUsers();
		}
	}

	final void showDialog(Dialog2 dialog) {
		edenMessageDialog = dialog;
		if (activity != null) {
			activity.updateEdenMessageButton();
		}
	}

	/** Ends the game: the table screen closes and the state starts empty. */
	final void reset() {
		players.clear();
		leftPlayer = rightPlayer = centerPlayer = null;
		newDeal();
		gameScores.clear();
		ratePlayersEnabled = false;
		systemMessage = null;
		if (activity != null) {
			SkatGameActivity a = activity;
			activity = null;
			a.finish();
		}
	}
}
