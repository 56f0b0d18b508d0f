/*
 * Lays out and draws the local player's hand as an overlapping fan of cards between two side
 * buttons, and works out which card a touch would select. onSizeChanged places the buttons and
 * their enlarged highlight areas. onDraw uses those rectangles to size the cards, squeeze their
 * overlap until the fan fits between the buttons, and store each card's bounds on the card. It
 * then sets selectedCard from touchPoint and the game's rules, and draws the cards and buttons.
 * Other code writes touchPoint and reads selectedCard and the button rectangles, and touchPoint
 * only takes effect on the next draw.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.GameStatus;

import java.util.Vector;

public class MauMauOwnCardsView extends View {

  private static final String CLASS_NAME = MauMauOwnCardsView.class.getName();

  private final Bitmap buttonBitmaps[] = new Bitmap[2];
  private final Bitmap activeButtonBitmaps[] = new Bitmap[2];
  private final Bitmap highlightedButtonBitmaps[] = new Bitmap[2];
  public Rect leftButtonRect;
  public Rect rightButtonRect;
  private Rect background;
  private Card invisibleCard;
  private Rect leftHighlightRect;
  private Rect rightHighlightRect;
  public Point touchPoint;
  public Card selectedCard;
  private boolean highlighted = false;
  private int width;
  private int height;
  private final Vector<Card> noCards = new Vector<Card>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Bitmap cardAreaBitmap;
  private final int borderOffset;
  public final MauMauGame game;
  public MauMauGameActivity owner;
  
  public MauMauOwnCardsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    this.paint.setColor(Color.YELLOW);
    this.paint.setTextAlign(Paint.Align.CENTER);
    this.paint.setTextSize(10);
    this.paint.setAntiAlias(true);
    this.paint.setFilterBitmap(true);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(2);
    this.paint.setDither(true);

    this.buttonBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_btn_gvl);
    this.buttonBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_btn_gvr);
    this.activeButtonBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_btn_rvl);
    this.activeButtonBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_btn_rvr);
    this.highlightedButtonBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_btn_rvl_cr);
    this.highlightedButtonBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_btn_rvr_cr);
    this.cardAreaBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_cardarea1);

    game = MauMauGame.getInstance();
    
    borderOffset = (int) this.getResources().getDimension(R.dimen.maumau_game_cards_border_offset);
  }
  
  /**
   * The card area image is only decoded again when the flag changes.
   */
  public void setPrice(boolean highlighted) {
    if (this.highlighted != highlighted) {
      this.cardAreaBitmap = BitmapFactory.decodeResource(this.getResources(), highlighted ? R.drawable.maumau_cardarea1p : R.drawable.maumau_cardarea1);
      this.highlighted = highlighted;
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // The longer side is always taken as the width, whichever way the view is turned.
    width = Math.max(w, h);
    height = Math.min(w, h);
    new StringBuilder("onSizeChanged: width:").append(width).append(", height:").append(height);

    background = new Rect(0, 0, width, height);

    int borderOffset2 = borderOffset * 2;

    // The buttons start 2*borderOffset from the top, so with this height they end exactly at the
    // bottom edge. Their width is 40/90 of their height. Example: with height 180 and borderOffset
    // 10, the button is 160 high and 71 wide.
    int buttonH = height - borderOffset2;
    int buttonW = (buttonH * 40) / 90;

    leftButtonRect = createRect(borderOffset, borderOffset2, buttonW, buttonH);
    rightButtonRect = createRect(width - buttonW - borderOffset, borderOffset2, buttonW, buttonH);

    double buttonScaleX = leftButtonRect.width() * 1.07;
    double buttonScaleY = leftButtonRect.height() * 1.4;
    // Both offsets come out negative, so the inset calls below make the highlight rectangles
    // larger than the buttons. For a 71x160 button, offsetX is -2 and offsetY is -32. The
    // highlight then grows by 32 on the left and right and by 2 on the top and bottom.
    int offsetX = (int) ((buttonScaleX - leftButtonRect.width()) / -2.0);
    int offsetY = (int) ((buttonScaleY - leftButtonRect.height()) / -2.0);
    
    leftHighlightRect = new Rect(leftButtonRect);
    leftHighlightRect.inset(offsetY, offsetX);
    rightHighlightRect = new Rect(rightButtonRect);
    rightHighlightRect.inset(offsetY, offsetX);
    
    super.onSizeChanged(w, h, oldw, oldh);
  }

  private static Rect createRect(int x, int y, int w, int h) {
    Rect toRet = new Rect(x, y, x + w, y + h);
    return toRet;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // When there is no partner status, an empty list is drawn, so only the card area is shown and
    // no touch can select a card.
    this.noCards.clear();
    GameStatus gameRef = this.game.partner;
    Vector<Card> currentCards = gameRef != null ? gameRef.cards : this.noCards;

    int cardCount = currentCards.size();
    
    canvas.drawBitmap(this.cardAreaBitmap, null, this.background, this.paint);
    
    int cardY = this.leftButtonRect.top;
    int cardH = this.leftButtonRect.height();
    // Cards keep a 54:83 width-to-height ratio and first overlap by half a card width.
    int cardW = (cardH * 54) / 83;
    int cardOffsetX = cardW / 2;

    int leftBtnRight = this.leftButtonRect.right;
    int rightBtnLeft = this.rightButtonRect.left;
    int availableWidth = rightBtnLeft - leftBtnRight;

    // The step between cards shrinks one pixel at a time until the whole fan fits between the
    // buttons. Example: cards 104 wide with 638 pixels of space. Ten cards fit with a 52 step
    // (572). Twelve cards need 676 with that step, so the step drops to 48 (632).
    while ((cardCount - 1) * cardOffsetX + cardW > availableWidth) {
      cardOffsetX--;
    }

    // This centres the fan in the free space and starts at the position of the rightmost card.
    // Index 0 is placed rightmost, and each later index moves one step to the left.
    int cardX = leftBtnRight + (availableWidth - cardW - (cardCount - 1) * cardOffsetX) / 2 + (cardCount - 1) * cardOffsetX;

    boolean isFirst = true;
    // selectedCard is cleared on every draw and rebuilt from touchPoint, so it always follows the
    // latest layout.
    this.selectedCard = null;

    for (int i = 0; i < cardCount; i++) {
      Card c = currentCards.elementAt(i);
      c.bounds = MauMauOwnCardsView.createRect(cardX, cardY, cardW, cardH);
      // Cards are tested from index 0, the rightmost one, and only the first playable card under
      // the touch is selected. Index 0 is drawn last, on top, so the card that is visible under
      // the finger wins.
      if (isFirst && this.touchPoint != null
          && c.bounds.contains(this.touchPoint.x, this.touchPoint.y)) {
        final Card pc = this.game.playedCard;
        boolean b = false;

        // Which cards are playable depends on the mode. In mode 4, a card is playable if rank%10
        // is 0 or there is no pending penalty. In mode 7, every card is playable. Modes other than
        // 3, 4 and 7 never select a card. Example for mode 3 with the played card at rank 23: rank
        // 27 matches because the difference is under 10, and rank 43 matches because 43%10 equals
        // 23%10.
        if (this.game.mode == 4) {
          b = c.rank % 10 == 0 || this.game.penaltyCount == 0;
        } else if (this.game.mode == 3) {
          b = ((c.rank % 10) == 4 || (pc != null
                && (Math.abs(c.rank - pc.rank) < 10 || c.rank % 10 == pc.rank % 10)
                && this.game.currentIndex == -1) || (this.game.currentIndex >= 0
                && c.group == this.game.currentIndex));
        } else if (this.game.mode == 7) {
          b = true;
        }
        if (b) {
          c.highlighted = true;
          this.selectedCard = c;
          isFirst = false;
        } else {
          c.highlighted = false;
        }
      } else {
        c.highlighted = false;
      }
      cardX -= cardOffsetX;
    }

    int buttonRight = this.leftButtonRect.right;
    // Cards are drawn from the last index to the first, so the rightmost card ends up on top.
    for (int i = 0; i < cardCount; i++) {
      final Card c = currentCards.elementAt(cardCount - 1 - i);

      Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), c.imageResId);

      Rect cardBounds = c.bounds;
      if (c.highlighted) {
        // A highlighted card is lifted by 2*borderOffset. This changes the card's own bounds, but
        // those are created again on every draw, so the lift does not add up.
        cardBounds.top -= borderOffset * 2;
        cardBounds.bottom -= borderOffset * 2;
      }
      // The invisible card still takes up its place in the fan and can still be selected. It is
      // just not painted.
      if (c != this.invisibleCard) {
        canvas.drawBitmap(bmp, null, cardBounds, this.paint);
      }
    }

    if (gameRef != null) {
      boolean paused = gameRef.paused;
      boolean mauSaid = gameRef.mauSaid;
      // Both buttons use the active images when the partner is paused or has said Mau. The extra
      // highlight layer is drawn only for Mau.
      boolean isActive = paused || mauSaid;
      Bitmap leftBtn = isActive ? this.activeButtonBitmaps[0] : this.buttonBitmaps[0];
      Bitmap rightBtn = isActive ? this.activeButtonBitmaps[1] : this.buttonBitmaps[1];
      canvas.drawBitmap(leftBtn, null, this.leftButtonRect, this.paint);
      canvas.drawBitmap(rightBtn, null, this.rightButtonRect, this.paint);

      if (mauSaid) {
        canvas.drawBitmap(this.highlightedButtonBitmaps[0], null, this.leftHighlightRect, this.paint);
        canvas.drawBitmap(this.highlightedButtonBitmaps[1], null, this.rightHighlightRect, this.paint);
      }
    }
  }

  /**
   * invalidate must be called on the UI thread, unlike the postInvalidate used in the direction
   * view.
   */
  public void setInvisibleCard(Card card) {
    this.invisibleCard = card;
    invalidate();
  }
}
