package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Intent;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.data.Table;
import de.jaltavik.mobile.android.base.canasta.data.TablePlayer;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client state of one running canasta game, shown by CanastaGameActivity. Players are named by
 * their place (0..3) at the table. state: 1 waiting, 2 own turn begins (draw or take the stack),
 * 3 more cards to draw, 4 meld and discard.
 * Frames from the server (after table id and code): 10 start: int tableType (players), boolean
 * priceTable, int disconnectTimeout (s), int ownPlace, int n, n x (UTF name, int place, int teamId);
 * 20 deal: int n, n x card, int talonSize, int n, n x stack card; 25 int n, n x (int place, int cards);
 * 30 turn: int place, int cardsToTake, int counter; 40 own card drawn: card; 41 int place drew;
 * 45 own red three: card; 50 discard: int place, card; 60 team melds: int teamId, int n,
 * n x (int setId, int k, k x card); 62 new meld: int place, int setId, int k, k x card;
 * 63 cards added: int place, int setId, int k, k x card; 70 stack taken: int place, int n, n x card;
 * 80 scores: int n, n x (int teamId, int score); 85 penalty melds: int n, n x (int k, k x card);
 * 90 end: UTF text, boolean gameEnded, boolean newGameOffered, boolean showRanking;
 * 95 chat: int place, UTF text; 96 int place, boolean disconnected, int secondsAgo; 97 UTF status; 99 table closed.
 * Frames to the server (table id, code, own user id, ...): 100 red three to the bonus meld: card,
 * the first card of that meld; 110 draw; 120 discard: card, counter; 130 add to meld: setId, n, n x card;
 * 150 new melds: n, n x (k, k x card); 160 new meld with the taken stack card:
 * k - 1, the other cards; 170 boolean new game; 180 give up; 190 UTF chat.
 * The server numbers a game's melds 0, 1, 2, ... as it gets them; the client counts along (nextSetId),
 * so an add (130) names a meld just sent before the server lists it (60).
 */
public class CanastaGame {

	private static final String TAG = CanastaGame.class.getName();

	private final CanastaClient client;
	public CanastaGameActivity activity;
	public Table table;
	public final int tableId;
	public int tableType;
	public int state = 1;
	private int turnState = 1;
	private int ownPlace, ownTeamId;
	public TablePlayer leftPlayer, topPlayer, rightPlayer;
	private final Vector<TablePlayer> players = new Vector<TablePlayer>();

	public final Vector<Card> ownCards = new Vector<Card>();
	public final Vector<Card> stackCards = new Vector<Card>();
	public final Vector<Card> markedCards = new Vector<Card>();
	public final Vector<Card> removedCards = new Vector<Card>();
	public final Vector<CardSet> newSets = new Vector<CardSet>();
	private Vector<CardSet> ownSets = new Vector<CardSet>();
	private Vector<CardSet> penaltySets = new Vector<CardSet>();
	public final Hashtable<Integer, Vector<CardSet>> opponentSets = new Hashtable<Integer, Vector<CardSet>>();
	private final Hashtable<Integer, Integer> teamScores = new Hashtable<Integer, Integer>();
	private Vector<Card> startCards;

	public int talonSize, stackSize, cardsToTake, counter, nextSetId;
	public long lastActionTime;
	public Card topStackCard, previousStackCard, freezingCard, takenStackCard, bonusCard;
	public Card selection;
	public boolean showRanking, newGameOffered, priceTable, gameEnded, hasOpened, hasCanasta, throwCardEnabled,
			stackEnabled, ownSetsEnabled, keepCounter;
	public String statusMessage = "";
	public Dialog2 edenMessage;

	public final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(256);
	public final DataOutputStream out = new DataOutputStream(byteStream);

	public CanastaGame(CanastaClient client, int tableId) {
		this.client = client;
		this.tableId = tableId;
		this.table = client.findTable(tableId);
		if (table == null) {
			table = new Table();
			table.setTableId(tableId);
		}
	}

	public final void handleFrame(int code, DataInputStream in) throws IOException {
		switch (code) {
		case 10:
		{
			tableType = in.readInt();
			priceTable = in.readBoolean();
			table.disconnectTimeout = in.readInt();
			ownPlace = in.readInt();
			players.clear();
			for (int n = in.readInt(); n > 0; n--) {
				TablePlayer player = new TablePlayer();
				player.setName(in.readUTF());
				player.setPlace(in.readInt());
				player.setTeamId(in.readInt());
				player.setProfile(DataManager.getInstance().getUserByName(player.name));
				players.add(player);
				if (player.place == ownPlace) {
					ownTeamId = player.teamId;
				}
			}
			int count = Math.max(players.size(), 2);
			leftPlayer = count > 2 ? playerAt((ownPlace + 1) % count) : null;
			topPlayer = count != 3 ? playerAt((ownPlace + count / 2) % count) : null;
			rightPlayer = count > 2 ? playerAt((ownPlace + count - 1) % count) : null;
			ownCards.clear();
			stackCards.clear();
			ownSets = new Vector<CardSet>();
			opponentSets.clear();
			penaltySets = new Vector<CardSet>();
			resetTurn();
			showRanking = gameEnded = newGameOffered = hasOpened = hasCanasta = false;
			state = turnState = 1;
			nextSetId = 0;
			if (activity == null) {
				Intent intent = new Intent(DataManager.getInstance().getContext(), CanastaGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DataManager.getInstance().getContext().startActivity(intent);
			}
		}
			break;
		case 20:
		{
			ownCards.clear();
			readCards(in, ownCards);
			talonSize = in.readInt();
			stackCards.clear();
			readCards(in, stackCards);
			stackSize = stackCards.size();
			topStackCard = stackSize > 0 ? stackCards.lastElement() : null;
			previousStackCard = stackSize > 1 ? stackCards.get(stackSize - 2) : null;
			freezingCard = null;
			sortOwnCards(true);
			Vector<Card> threes = new Vector<Card>();
			for (Card card : ownCards) {
				if (card.isRedThree()) {
					threes.add(card);
				}
			}
			if (threes.size() > 0) {
				startCards = threes;
				if (activity != null) {
					activity.animateStartCards(threes);
				} else {
					for (Card card : threes) {
						putIntoBonusSet(card);
						sendBonusCard(card, card == threes.lastElement());
					}
				}
			}
		}
			break;
		case 25:
			for (int n = in.readInt(); n > 0; n--) {
				TablePlayer player = playerAt(in.readInt());
				int cards = in.readInt();
				if (player != null) {
					player.penalty = cards;
				}
			}
			break;
		case 30:
		{
			boolean own = in.readInt() == ownPlace;
			cardsToTake = in.readInt();
			counter = in.readInt();
			turnState = own ? 2 : 1;
			if (startCards == null) {
				state = turnState;
				updateStatus();
			}
		}
			break;
		case 40:
		{
			Card card = new Card(in.readInt());
			talonSize = Math.max(0, talonSize - 1);
			cardsToTake = Math.max(0, cardsToTake - 1);
			card.hidden = true;
			ownCards.add(card);
			if (activity != null) {
				activity.animateTalonCardToHand(card);
			} else if (startCards != null) {
				card.hidden = false;
				finishStartCards(true);
			} else {
				card.hidden = false;
				state = cardsToTake > 0 ? 3 : 4;
				updateStatus();
			}
		}
			break;
		case 41:
		{
			TablePlayer player = playerAt(in.readInt());
			talonSize = Math.max(0, talonSize - 1);
			if (player != null) {
				player.penalty++;
				if (activity != null) {
					activity.animateTalonCard(player.teamId);
				}
			}
		}
			break;
		case 45:
		{
			Card card = findOwnCard(in.readInt());
			if (card != null) {
				if (activity != null) {
					activity.animateBonusCard(card, true);
				} else {
					putIntoBonusSet(card);
					sendBonusCard(card, true);
				}
			}
		}
			break;
		case 50:
		{
			TablePlayer player = playerAt(in.readInt());
			Card card = new Card(in.readInt());
			stackCards.add(card);
			stackSize++;
			previousStackCard = topStackCard;
			topStackCard = card;
			if (card.isWild() && freezingCard == null) {
				freezingCard = card;
				card.freezing = true;
			}
			if (player != null) {
				player.penalty = Math.max(0, player.penalty - 1);
				if (activity != null) {
					activity.animateCardToTalon(player, card);
				}
			}
		}
			break;
		case 60:
		{
			int teamId = in.readInt();
			Vector<CardSet> sets = new Vector<CardSet>();
			for (int n = in.readInt(); n > 0; n--) {
				CardSet set = new CardSet();
				set.id = in.readInt();
				nextSetId = Math.max(nextSetId, set.id + 1);
				readCards(in, set.cards);
				set.confirmed = true;
				sets.add(set);
			}
			setTeamSets(teamId, sets);
		}
			break;
		case 62:
		case 63:
		{
			TablePlayer player = playerAt(in.readInt());
			int setId = in.readInt();
			Vector<Card> cards = new Vector<Card>();
			readCards(in, cards);
			if (player == null) {
				break;
			}
			player.penalty = Math.max(0, player.penalty - cards.size());
			Vector<CardSet> sets = opponentSets.get(player.teamId);
			if (sets == null) {
				sets = new Vector<CardSet>();
				opponentSets.put(player.teamId, sets);
			}
			CardSet set = findSet(sets, setId);
			if (set == null) {
				set = new CardSet();
				set.id = setId;
				set.confirmed = true;
				sets.add(set);
			}
			set.cards.addAll(cards);
			if (activity != null) {
				if (code == 62) {
					CardSet moved = new CardSet();
					moved.cards.addAll(cards);
					activity.animateNewOpponentSet(player.teamId, moved);
				} else {
					for (Card card : cards) {
						activity.animateOpponentCard(player.teamId, card);
					}
				}
			}
		}
			break;
		case 70:
		{
			TablePlayer player = playerAt(in.readInt());
			Vector<Card> cards = new Vector<Card>();
			readCards(in, cards);
			stackCards.clear();
			stackSize = 0;
			topStackCard = previousStackCard = freezingCard = null;
			if (player == null) {
				for (Card card : cards) {
					card.hidden = activity != null;
				}
				ownCards.addAll(cards);
				takenStackCard = null;
				if (activity != null) {
					activity.animateStackCardsToHand(cards);
				} else {
					state = 4;
					updateStatus();
				}
			} else {
				player.penalty += cards.size();
				if (activity != null) {
					activity.animateStackCardsToOpponent(player.teamId, cards);
				}
			}
		}
			break;
		case 80:
			for (int n = in.readInt(); n > 0; n--) {
				int teamId = in.readInt();
				teamScores.put(teamId, in.readInt());
			}
			break;
		case 85:
			penaltySets = new Vector<CardSet>();
			for (int n = in.readInt(); n > 0; n--) {
				CardSet set = new CardSet();
				readCards(in, set.cards);
				penaltySets.add(set);
			}
			break;
		case 90:
			statusMessage = in.readUTF();
			gameEnded = in.readBoolean();
			newGameOffered = in.readBoolean();
			showRanking = in.readBoolean();
			if (gameEnded) {
				state = turnState = 1;
				updateStatus();
			}
			break;
		case 95:
		{
			TablePlayer player = playerAt(in.readInt());
			String text = in.readUTF();
			if (player != null) {
				player.avatarUrl = text;
			}
		}
			break;
		case 96:
		{
			TablePlayer player = playerAt(in.readInt());
			boolean disconnected = in.readBoolean();
			int since = in.readInt();
			if (player != null) {
				player.disconnected = disconnected;
				player.score = (int) (System.currentTimeMillis() / 1000) - since;
			}
		}
			break;
		case 97:
			statusMessage = in.readUTF();
			break;
		case 99:
			close();
			return;
		default:
			break;
		}
		if (activity != null) {
			activity.update();
		}
	}

	private static void readCards(DataInputStream in, Vector<Card> cards) throws IOException {
		for (int n = in.readInt(); n > 0; n--) {
			cards.add(new Card(in.readInt()));
		}
	}

	private TablePlayer playerAt(int place) {
		if (place == ownPlace) {
			return null;
		}
		for (TablePlayer player : players) {
			if (player.place == place) {
				return player;
			}
		}
		return null;
	}

	private static CardSet findSet(Vector<CardSet> sets, int id) {
		for (CardSet set : sets) {
			if (set.id == id) {
				return set;
			}
		}
		return null;
	}

	private Card findOwnCard(int id) {
		for (Card card : ownCards) {
			if (card.id == id) {
				return card;
			}
		}
		return null;
	}

	private void setTeamSets(int teamId, Vector<CardSet> sets) {
		if (teamId != ownTeamId) {
			opponentSets.put(teamId, sets);
			return;
		}
		ownSets = sets;
		opponentSets.put(teamId, sets);
		hasOpened = false;
		hasCanasta = false;
		bonusCard = null;
		for (CardSet set : sets) {
			if (set.getRank() == 3 && set.cards.get(0).isRedThree()) {
				bonusCard = set.cards.get(0);
			} else {
				hasOpened = true;
				hasCanasta |= set.isCanasta();
			}
		}
	}

	/** The own red threes lie in one meld; the card leaves the hand. */
	final void putIntoBonusSet(Card card) {
		ownCards.remove(card);
		for (CardSet set : ownSets) {
			if (set.getRank() == 3 && set.cards.get(0).isRedThree()) {
				set.cards.add(card);
				return;
			}
		}
		CardSet set = new CardSet();
		set.cards.add(card);
		set.confirmed = true;
		ownSets.add(set);
		bonusCard = card;
	}

	/** Without the screen: frame 100 for a red three, and after the last one a draw for the replacement. */
	private void sendBonusCard(Card card, boolean isLast) {
		try {
			byteStream.reset();
			out.writeInt(tableId);
			out.writeInt(100);
			out.writeInt(DataManager.getInstance().ownUserId);
			out.writeInt(card.id);
			out.writeInt(bonusCard != null ? bonusCard.id : -1);
			CanastaClient.send(byteStream);
		} catch (IOException e) {
		}
		if (isLast && !hasCanasta) {
			cardsToTake++;
			sendFrame(110);
		}
	}

	private void resetTurn() {
		markedCards.clear();
		removedCards.clear();
		newSets.clear();
		takenStackCard = null;
		selection = null;
		startCards = null;
		throwCardEnabled = stackEnabled = ownSetsEnabled = false;
	}

	// // // // // state read by the screen // // // // //

	public final boolean statusIsStartTurn() {
		return state == 2 || state == 3;
	}

	public final boolean statusIsOwnTurn() {
		return state == 4;
	}

	public final String getStatusText() {
		return statusMessage;
	}

	/** Points of the melds laid out this turn, which must reach getNeededPoints before opening. */
	public final int getPoints() {
		int points = 0;
		for (CardSet set : newSets) {
			points += set.getPoints();
		}
		return points;
	}

	/** The opening minimum by the own team's score: below 0 15, below 1500 50, below 3000 90, else 120. */
	public final int getNeededPoints() {
		Integer score = teamScores.get(ownTeamId);
		int points = score != null ? score : 0;
		return points < 0 ? 15 : (points < 1500 ? 50 : (points < 3000 ? 90 : 120));
	}

	public final Vector<CardSet> getOwnSets(boolean withNewSets) {
		Vector<CardSet> sets = new Vector<CardSet>(ownSets);
		if (withNewSets) {
			for (CardSet set : newSets) {
				if (!sets.contains(set)) {
					sets.add(set);
				}
			}
		}
		return sets;
	}

	/** The own meld of the same rank as the marked natural cards, or null for a new meld. */
	public final CardSet getMarkedSet() {
		int rank = 0;
		for (Card card : markedCards) {
			if (!card.isWild()) {
				rank = card.rank;
			}
		}
		if (rank == 0) {
			return null;
		}
		for (CardSet set : getOwnSets(true)) {
			if (set.getRank() == rank) {
				return set;
			}
		}
		return null;
	}

	public final boolean hasPenalty() {
		return !penaltySets.isEmpty();
	}

	public final Vector<CardSet> getPenaltySets() {
		return penaltySets;
	}

	/** The melds shown at the top seat: the own team's with four players, else the opponent's. */
	public final Vector<CardSet> getPartnerSets() {
		if (tableType == 4) {
			return getOwnSets(true);
		}
		Vector<CardSet> sets = topPlayer != null ? opponentSets.get(topPlayer.teamId) : null;
		return sets != null ? sets : new Vector<CardSet>();
	}

	/** One line per team: its players and its score. */
	final Vector<String> getScoreLines() {
		Vector<String> lines = new Vector<String>();
		for (Integer teamId : teamScores.keySet()) {
			String names = "";
			for (TablePlayer player : players) {
				if (player.teamId == teamId) {
					names += (names.length() > 0 ? ", " : "") + player.name;
				}
			}
			lines.add(names + ": " + teamScores.get(teamId));
		}
		return lines;
	}

	public final Card getTakenStackCard() {
		return takenStackCard;
	}

	public final Vector<Card> getStartCards() {
		return startCards;
	}

	/** Ends the laying out of the red threes dealt; the turn state the server sent meanwhile applies. */
	public final void finishStartCards(boolean drawn) {
		startCards = null;
		state = turnState;
		sortOwnCards(true);
		updateOwnCards();
		updateStatus();
	}

	/** Commits cards that landed on a meld; a server meld is told at once, a new one waits. */
	public final void addCardsToSet(Vector<Card> cards, CardSet cardSet, int value) {
		for (Card card : cards) {
			if (!cardSet.cards.contains(card)) {
				cardSet.cards.add(card);
			}
		}
		state = value;
		markedCards.clear();
		if (!newSets.contains(cardSet)) {
			try {
				byteStream.reset();
				out.writeInt(tableId);
				out.writeInt(130);
				out.writeInt(DataManager.getInstance().ownUserId);
				out.writeInt(cardSet.id);
				out.writeInt(cards.size());
				for (Card card : cards) {
					out.writeInt(card.id);
				}
				CanastaClient.send(byteStream);
			} catch (IOException e) {
			}
		} else {
			removedCards.addAll(cards);
		}
		updateStatus();
		if (activity != null) {
			activity.update();
		}
	}

	/** Sorted by rank, aces high, then suit; with wildLast jokers and twos go to the end. */
	public final void sortOwnCards(final boolean wildLast) {
		Collections.sort(ownCards, new Comparator<Card>() {
			private int key(Card card) {
				int rank = card.isWild() && wildLast ? 20 + card.rank : card.rank;
				return rank * 4 + Math.max(card.suit, 0);
			}

			@Override
			public int compare(Card a, Card b) {
				return key(a) - key(b);
			}
		});
	}

	public final void updateOwnCards() {
		if (activity != null) {
			activity.ownCardsView.setCards(ownCards);
			activity.ownCardsView.invalidate();
		}
	}

	/** Sets what the player may touch in the current state. */
	public final void updateStatus() {
		stackEnabled = state == 2 && !stackCards.isEmpty();
		throwCardEnabled = state == 4;
		ownSetsEnabled = state == 4 || (state == 2 && takenStackCard != null);
	}

	public final void sendNewSets(Vector<CardSet> sets) {
		Vector<CardSet> sent = new Vector<CardSet>(sets);
		try {
			byteStream.reset();
			out.writeInt(tableId);
			out.writeInt(150);
			out.writeInt(DataManager.getInstance().ownUserId);
			out.writeInt(sent.size());
			for (CardSet set : sent) {
				out.writeInt(set.cards.size());
				for (Card card : set.cards) {
					out.writeInt(card.id);
				}
			}
			CanastaClient.send(byteStream);
		} catch (IOException e) {
			return;
		}
		for (CardSet set : sent) {
			set.id = nextSetId++;
			set.confirmed = true;
			removedCards.removeAll(set.cards);
			if (!ownSets.contains(set)) {
				ownSets.add(set);
			}
		}
		newSets.removeAll(sent);
		hasOpened = true;
		takenStackCard = null;
	}

	private void sendFrame(int code) {
		try {
			byteStream.reset();
			out.writeInt(tableId);
			out.writeInt(code);
			out.writeInt(DataManager.getInstance().ownUserId);
			CanastaClient.send(byteStream);
		} catch (IOException e) {
		}
	}

	// // // // // actions of the player // // // // //

	/** Draws from the talon; melds laid out but not yet sent go back to the hand first. */
	final void takeTalonCard() {
		if (!statusIsStartTurn() || talonSize <= 0) {
			return;
		}
		if (!newSets.isEmpty() && activity != null) {
			activity.animateCardsBackAndDraw(new Vector<Card>(removedCards));
		} else {
			sendFrame(110);
		}
	}

	/** Takes the top stack card into the hand; it must be melded before the rest of the stack follows. */
	final void takeStack() {
		if (!stackEnabled || topStackCard == null) {
			return;
		}
		takenStackCard = topStackCard;
		stackCards.remove(takenStackCard);
		ownCards.add(takenStackCard);
		markedCards.clear();
		markedCards.add(takenStackCard);
		updateStatus();
		stackEnabled = false;
		if (activity != null) {
			activity.update();
		}
	}

	final void toggleMark(Card card) {
		if (card == takenStackCard) {
			return;
		}
		if (!markedCards.remove(card)) {
			markedCards.add(card);
		}
		selection = card;
	}

	/** Lays the marked cards out: onto a meld of their rank, or as a new meld. */
	final void meldMarkedCards() {
		if (markedCards.isEmpty() || !(state == 4 || (state == 2 && takenStackCard != null)) || activity == null) {
			return;
		}
		Vector<Card> cards = new Vector<Card>(markedCards);
		CardSet set = getMarkedSet();
		if (set != null && takenStackCard == null) {
			set.cards.addAll(cards);
			activity.animateCardsToSet(cards, set, activity.ownSetsView, 4);
			return;
		}
		if (cards.size() < 3) {
			return;
		}
		set = new CardSet();
		set.id = nextSetId;
		set.cards.addAll(cards);
		newSets.add(set);
		markedCards.clear();
		if (takenStackCard != null && cards.contains(takenStackCard)) {
			removedCards.addAll(cards);
			activity.animateNewSetWithStackCard(set, takenStackCard);
		} else {
			removedCards.addAll(cards);
			activity.animateNewSet(cards);
		}
	}

	/** Takes back the melds not sent yet. */
	final void undoNewSets() {
		if (!newSets.isEmpty() && activity != null) {
			activity.animateCardsBackToHand(new Vector<Card>(removedCards), state);
		}
	}

	/** Discards a card; melds not sent yet go back to the hand first. */
	final void throwCard(Card card) {
		if (!throwCardEnabled || activity == null || card == takenStackCard) {
			return;
		}
		markedCards.clear();
		if (!hasOpened && !newSets.isEmpty()) {
			activity.animateCardsBackAndThrow(new Vector<Card>(removedCards), card);
		} else {
			activity.animateCardToStack(card);
		}
	}

	public final void sendMessage(String message) {
		try {
			byteStream.reset();
			out.writeInt(tableId);
			out.writeInt(190);
			out.writeInt(DataManager.getInstance().ownUserId);
			out.writeUTF(message);
			CanastaClient.send(byteStream);
		} catch (IOException e) {
		}
	}

	public final void newGame(boolean play) {
		try {
			byteStream.reset();
			out.writeInt(tableId);
			out.writeInt(170);
			out.writeInt(DataManager.getInstance().ownUserId);
			out.writeBoolean(play);
			CanastaClient.send(byteStream);
		} catch (IOException e) {
		}
		newGameOffered = false;
		if (activity != null) {
			activity.update();
		}
	}

	/** The screen goes; with giveUp the game is given up as well. */
	public final void hide(boolean giveUp) {
		if (giveUp) {
			sendFrame(180);
		}
		activity = null;
	}

	public final void leaveGame() {
		client.leaveTable();
		if (client.game == this) {
			client.game = null;
		}
	}

	public final boolean isGameRunning() {
		return !gameEnded && !players.isEmpty();
	}

	public final void ignorePlayer(TablePlayer player) {
		if (player != null) {
			DataManager.getInstance().addToIgnored(player.name);
			DataManager.getInstance().saveIgnoredUsers();
		}
	}

	/** The table is gone: the screen closes. */
	public final void close() {
		gameEnded = true;
		if (activity != null) {
			CanastaGameActivity a = activity;
			activity = null;
			a.finish();
		}
	}
}
