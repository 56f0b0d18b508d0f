package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import de.jaltavik.mobile.android.base.phoenix.Table;

import java.util.Vector;

/**
 * Per-seat game state. The fields are public and are read directly by the views, for example
 * cards, paused and mauSaid in MauMauOwnCardsView.
 */
public final class GameStatus  {

  public Table game;
  public final Vector<Card> cards = new Vector<Card>();
  public int turnIndex = 0;
  public int drawCount = 0;
  public long deadline = 0;
  public int ownIndex;
  public String playerName;
  public boolean started = false;
  public boolean paused = false;
  public boolean mauSaid = false;
  public boolean reversed = false;
  public int cardCount = 0;
  public boolean hasDrawn = false;

  public GameStatus(Table game) {
    this.game = game;
    // The user id and name are copied from the seat once, here. A later change on the seat does not
    // reach this object.
    this.ownIndex = this.game.tableId;
    this.playerName = this.game.title;
  }

  public final void clearSelection() {
    for (Card card : this.cards) {
      card.highlighted = false;
    }
  }

  /**
   * Truncates toward zero and never goes below 0. A deadline 2500 ms ahead gives 2, and a past
   * deadline or the initial 0 gives 0.
   */
  public final int getRemainingSeconds() {
    return Math.max(0, (int) ((this.deadline - System.currentTimeMillis()) / 1000));
  }
}
