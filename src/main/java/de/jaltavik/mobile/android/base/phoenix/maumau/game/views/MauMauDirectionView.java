/*
 * Draws one direction arrow that fills the whole view, using an image chosen by the view's
 * orientation attribute and the shared game state. The constructor reads the orientation and loads
 * up to three pairs of images: a normal pair, an active pair and, for orientation 3 only, a third
 * pair. setActive switches between the normal and active look and only redraws when the value
 * changes. onDraw picks the pair from that active flag and the game's mode and penalty state, then
 * picks one image of the pair with the game's isSoundOn flag.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;

public class MauMauDirectionView extends View {

  private static final String CLASS_NAME = MauMauDirectionView.class.getName();
  private Rect bounds;
  private boolean active;
  private int orientation;
  private final Bitmap arrowBitmaps[] = new Bitmap[2];
  private final Bitmap secondArrowBitmaps[] = new Bitmap[2];
  private final Bitmap thirdArrowBitmaps[] = new Bitmap[2];
  private Paint paint;
  private MauMauGame game;
  
  public MauMauDirectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The orientation attribute defaults to 0 when the layout does not set it.
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.de_jaltavik_mobile_android_phoenix_maumau_game_MauMauDirectionView, 0, 0);
    try {
      this.orientation = a.getInteger(R.styleable.de_jaltavik_mobile_android_phoenix_maumau_game_MauMauDirectionView_direction_orientation, 0);
    } finally {
      // The TypedArray is recycled in finally, so it is given back even if reading the attribute
      // throws.
      a.recycle();
    }
    
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setColor(Color.YELLOW);
    this.paint.setTextAlign(Paint.Align.CENTER);
    this.paint.setTextSize(10);
    this.paint.setAntiAlias(true);
    this.paint.setFilterBitmap(true);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(2);
    this.paint.setDither(true);
    
    // Orientations 1 and 3 load left/right images in opposite order, and so do orientations 0 and
    // 2 with up/down images. Slot 0 of one orientation therefore shows the reverse arrow of slot 0
    // in its partner orientation.
    if (this.orientation == 1) {
      this.arrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_r1);
      this.arrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_l1);

      this.secondArrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_r2);
      this.secondArrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_l2);
    } else if (this.orientation == 3) {
      this.arrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_l1);
      this.arrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_r1);
      
      this.secondArrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_l2);
      this.secondArrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_r2);
      // The third pair is only loaded for orientation 3, so in onDraw the null check on
      // thirdArrowBitmaps can only pass there.
      this.thirdArrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_l0);
      this.thirdArrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_r0);
    } else if (this.orientation == 0) {
      this.arrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_u1);
      this.arrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_d1);
      
      this.secondArrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_u2);
      this.secondArrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_d2);
    } else if (this.orientation == 2) {
      this.arrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_d1);
      this.arrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_u1);
      
      this.secondArrowBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_d2);
      this.secondArrowBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.maumau_pfeil_u2);
    }
    
    // The game is taken from the shared singleton, so every view reads the same live state when it
    // draws.
    this.game = MauMauGame.getInstance();
  }

  public void setActive(boolean active) {
    // Redraws only when the flag really changes. postInvalidate may be called from a thread other
    // than the UI thread.
    if (this.active != active) {
      this.active = active;
      this.postInvalidate();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    new StringBuilder("onSizeChanged: width:").append(w).append(", height:").append(h);
    
    // The destination rectangle covers the full view, so onDraw scales each arrow image to the
    // view's size.
    this.bounds = new Rect(0, 0, w, h);
    
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Slot 0 of each pair is used when game.isSoundOn is true, otherwise slot 1.
    int index = game.isSoundOn ? 0 : 1;
    Bitmap bitmap;
    if (this.active) {
      // Active state uses the third set in modes 1, 2, 3, 4 and 7, but only when there is no
      // pending penalty or the game is online, and the third set is loaded. Every other active
      // case uses the second set.
      if ((this.game.mode == 3 || this.game.mode == 7 || this.game.mode == 4 ||
         this.game.mode == 2 || this.game.mode == 1) && (this.game.penaltyCount == 0 ||
         game.isOnline) && this.thirdArrowBitmaps[index] != null) {
        bitmap = this.thirdArrowBitmaps[index];
      } else {
        bitmap = this.secondArrowBitmaps[index];
      }
    } else {
      bitmap = this.arrowBitmaps[index];
    }

    canvas.drawBitmap(bitmap, null, this.bounds, this.paint);
  }
}
