/*
 * Draws up to five pre-action checkboxes with labels and toggles shared flags on HoldemGameState
 * when one is tapped. Which boxes appear depends on the game's show and can flags, and each box's
 * checked image depends on one of five wants flags. A tap flips one flag, clears the other four
 * and asks the game to refresh. Layout is worked out in updateLayout from the view's longer and
 * shorter sides, so game must be set and a size reported before onDraw or onTouchEvent run.
 */
package de.jaltavik.mobile.android.base.holdem.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;

public class HoldemPreCheckboxView extends View {
	private static final String TAG = HoldemPreCheckboxView.class.getName();

	/**
	 * This shared state is read in onDraw and written in onTouchEvent. It is never assigned here,
	 * so the owner must set it before the view draws.
	 */
	public HoldemGameState game;

	/**
	 * These hold the shorter and longer side from onSizeChanged; the layout uses them as height
	 * and width whatever the orientation.
	 */
	private int minSize;
	private int maxSize;

	private Paint textPaint;
	private Point foldTextPos;
	private Point checkTextPos;
	private Point checkFoldTextPos;
	private Point callTextPos;
	private Point betTextPos;
	private Rect foldBoxRect;
	private Rect checkBoxRect;
	private Rect checkFoldBoxRect;
	private Rect callBoxRect;
	private Rect betBoxRect;
	private Rect foldHitRect;
	private Rect checkHitRect;
	private Rect checkFoldHitRect;
	private Rect callHitRect;
	private Rect betHitRect;
	/**
	 * Index 0 is the unchecked image and index 1 the checked one, selected by a boolean in onDraw.
	 */
	private Bitmap[] checkboxBitmaps = new Bitmap[2];

	private int fontSize;

	/**
	 * This picks the layout in updateLayout: true gives one row of three columns, false gives two
	 * rows. A change takes effect only when updateLayout runs again.
	 */
	public boolean enabled = true;



	public HoldemPreCheckboxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.TRANSPARENT);	// no background

		checkboxBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_checkbox);
		checkboxBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_checkbox_selected);

		fontSize = (int)getResources().getDimension(R.dimen.holdem_game_checkbox_control_fontsize);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(fontSize);
	}



	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		maxSize = Math.max(w, h);
		minSize = Math.min(w, h);

		new StringBuilder("HoldemPreCheckboxView onSizeChanged: width:").append(maxSize).append(", height:").append(minSize);
		updateLayout();

		super.onSizeChanged(w, h, oldw, oldh);
	}



	public final void updateLayout() {
		// Every box is a square whose side is the checkbox bitmap's height.
		int buttonSize = checkboxBitmaps[0].getHeight();

		if (enabled) {
			// One row of three full-height columns. checkFold and fold share the first column, and
			// check and call share the second, so each pair overlaps both on screen and in hit
			// testing.
			int hitHeight = minSize;
			int hitWidth = maxSize/3;

			checkFoldHitRect = createRect(0, 0, hitWidth, hitHeight);
			checkHitRect = createRect(checkFoldHitRect.right, 0, hitWidth, hitHeight);


			foldHitRect = createRect(0, 0, hitWidth, hitHeight);
			callHitRect = createRect(foldHitRect.right, 0, hitWidth, hitHeight);
			betHitRect = createRect(callHitRect.right, 0, hitWidth, hitHeight);
		} else {
			// Two half-height rows: fold, check and bet along the top, and checkFold and call
			// below. For example, a 600x100 view gives 200x50 cells, with checkFold at
			// (0,50)-(200,100).
			int hitHeight = minSize/2;
			int hitWidth = maxSize/3;

			foldHitRect = createRect(0, 0, hitWidth, hitHeight);
			checkHitRect = createRect(foldHitRect.right, 0, hitWidth, hitHeight);
			betHitRect = createRect(checkHitRect.right, 0, hitWidth, hitHeight);

			checkFoldHitRect = createRect(0, hitHeight, hitWidth, hitHeight);
			callHitRect = createRect(checkFoldHitRect.right, hitHeight, hitWidth, hitHeight);
		}


		// Each box sits 5 pixels in from its cell's left edge and is centred vertically. With a
		// cell 100 high and a 40-pixel bitmap, the box top is 30 below the cell top.
		checkFoldBoxRect = createRect(checkFoldHitRect.left+5, checkFoldHitRect.top + (checkFoldHitRect.height()-buttonSize)/2, buttonSize, buttonSize);
		checkBoxRect = createRect(checkHitRect.left+5, checkHitRect.top + (checkHitRect.height()-buttonSize)/2, buttonSize, buttonSize);
		foldBoxRect = createRect(foldHitRect.left+5, foldHitRect.top + (foldHitRect.height()-buttonSize)/2, buttonSize, buttonSize);
		callBoxRect = createRect(callHitRect.left+5, callHitRect.top + (callHitRect.height()-buttonSize)/2, buttonSize, buttonSize);
		betBoxRect = createRect(betHitRect.left+5, betHitRect.top + (betHitRect.height()-buttonSize)/2, buttonSize, buttonSize);

		// The text starts 5 pixels right of the box. Because ascent is negative, subtracting half
		// of it moves the baseline below the box centre by half the ascent, which roughly centres
		// the glyphs on the box.
		foldTextPos = new Point(foldBoxRect.right+5, foldBoxRect.centerY() - (int)textPaint.ascent()/2);
		checkTextPos = new Point(checkBoxRect.right+5, checkBoxRect.centerY() - (int)textPaint.ascent()/2);
		checkFoldTextPos = new Point(checkFoldBoxRect.right+5, checkFoldBoxRect.centerY() - (int)textPaint.ascent()/2);
		callTextPos = new Point(callBoxRect.right+5, callBoxRect.centerY() - (int)textPaint.ascent()/2);
		betTextPos = new Point(betBoxRect.right+5, betBoxRect.centerY() - (int)textPaint.ascent()/2);
	}



	private static Rect createRect(int x, int y, int w, int h) {
		return new Rect(x, y, x + w, y + h);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		// Each option is drawn only while its game flag is set, and uses the checked bitmap when
		// its paired wants flag is true.
		if (game.showCallOption) {
			canvas.drawBitmap(checkboxBitmaps[game.wantsAutoCall?1:0], null, foldBoxRect, null);
			canvas.drawText(getContext().getString(R.string.holdem_Fold), foldTextPos.x, foldTextPos.y, textPaint);
		}
		if (game.canCheckNow) {
			canvas.drawBitmap(checkboxBitmaps[game.wantsAutoCheck?1:0], null, checkBoxRect, null);
			canvas.drawText(getContext().getString(R.string.holdem_Check), checkTextPos.x, checkTextPos.y, textPaint);
		}
		if (game.showCheckOption) {
			canvas.drawBitmap(checkboxBitmaps[game.wantsAutoFold?1:0], null, checkFoldBoxRect, null);
			canvas.drawText(getContext().getString(R.string.holdem_Check_Fold), checkFoldTextPos.x, checkFoldTextPos.y, textPaint);
		}
		if (game.showRaiseOption) {
			canvas.drawBitmap(checkboxBitmaps[game.wantsAllIn?1:0], null, callBoxRect, null);
			// The call label appends the current amountToCall, so its text changes whenever the
			// game refreshes the view.
			canvas.drawText(getContext().getString(R.string.holdem_Call) + " " + game.amountToCall, callTextPos.x, callTextPos.y, textPaint);
		}
		if (game.showAllInOption) {
			canvas.drawBitmap(checkboxBitmaps[game.wantsSkip?1:0], null, betBoxRect, null);
			canvas.drawText(getContext().getString(R.string.holdem_Check), betTextPos.x, betTextPos.y, textPaint);
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();


		// Only the initial press is handled; moves and releases are consumed without any effect.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Options are tested in this fixed order, and only the first visible one whose cell
			// contains the touch is toggled, which decides the result where cells overlap in the
			// one-row layout. After a handled tap, at most one of the five wants flags is true.
			if (game.showCallOption && foldHitRect.contains(x, y)) {
				game.wantsAutoCall = !game.wantsAutoCall;
				game.wantsAutoCheck = false;
				game.wantsAutoFold = false;
				game.wantsAllIn = false;
				game.wantsSkip = false;
			} else if (game.canCheckNow && checkHitRect.contains(x, y)) {
				game.wantsAutoCheck = !game.wantsAutoCheck;
				game.wantsAutoCall = false;
				game.wantsAutoFold = false;
				game.wantsAllIn = false;
				game.wantsSkip = false;
			} else if (game.showCheckOption && checkFoldHitRect.contains(x, y)) {
				game.wantsAutoFold = !game.wantsAutoFold;
				game.wantsAutoCall = false;
				game.wantsAutoCheck = false;
				game.wantsAllIn = false;
				game.wantsSkip = false;
			} else if (game.showRaiseOption && callHitRect.contains(x, y)) {
				game.wantsAllIn = !game.wantsAllIn;
				if (game.wantsAllIn) {
					// Turning this option on records amountToCall as lastBetAmount; turning it off
					// leaves lastBetAmount unchanged.
					game.lastBetAmount = game.amountToCall;
				}
				game.wantsAutoCall = false;
				game.wantsAutoCheck = false;
				game.wantsAutoFold = false;
				game.wantsSkip = false;
			} else if (game.showAllInOption && betHitRect.contains(x, y)) {
				game.wantsSkip = !game.wantsSkip;
				game.wantsAutoCall = false;
				game.wantsAutoCheck = false;
				game.wantsAutoFold = false;
				game.wantsAllIn = false;
			}

			// This runs on every press, including one that hits no option.
			game.refreshView();
		}


		// Returning true consumes every event, so touches never reach views underneath.
		return true;
	}
}
