/*
 * Lets the user pick an integer between minValue and maxValue, either by dragging along a bar,
 * which snaps to multiples of step above minValue, or by tapping arrows that move one step at a
 * time. updateLayout places the arrows, end caps, bar and value box along the longer side, and
 * onDraw paints the bar filled to filledWidth together with the current value. setSliderValue and
 * setSliderPosition keep value and filledWidth in agreement and notify the listener after each
 * change. Both read lineRect, so updateLayout must have run first, which onSizeChanged ensures.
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
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;

public class HoldemSliderView extends View {
	private static final String TAG = HoldemSliderView.class.getName();

	/**
	 * This is called after every value change from a tap, a drag or setSliderValue. It takes no
	 * arguments, so the listener reads value from the view.
	 */
	public interface SliderListener {
		void onValueChanged();
	}

	public SliderListener listener;


	private int longSide;
	private int shortSide;
	/**
	 * When false, touches are still consumed but change nothing.
	 */
	public boolean enabled = true;

	/**
	 * The bounds and step are public and are read on every change. A caller that sets them
	 * directly should then call setSliderValue so the fill matches the new range.
	 */
	public int minValue = 20;
	public int maxValue = 22540;
	public int value = 1380;
	public int step = 20;

	/**
	 * This is the pixel width of the filled part of the bar, ranging from 1 up to lineRect's
	 * width.
	 */
	private int filledWidth = 1;
	private Rect filledRect = new Rect();

	private boolean dragging = false;

	/**
	 * True drops the min and max labels and packs the controls toward the edges; updateLayout must
	 * run again after it changes.
	 */
	public boolean compact = false;


	private Paint paint;
	private Bitmap leftCapBitmap;
	private Bitmap rightCapBitmap;
	private Bitmap lineBitmap;
	private Bitmap lineValueBitmap;
	private Bitmap leftArrowBitmap;
	private Bitmap rightArrowBitmap;
	private NinePatchDrawable valueBackground;


	private Rect leftCapRect, rightCapRect;
	private Rect lineRect;
	private Rect leftArrowRect, rightArrowRect;
	private Rect valueBgRect;

	private Point minLabelPos, maxLabelPos;
	private Point valuePos;

	private int labelFontSize;



	public HoldemSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelFontSize = (int)getResources().getDimension(R.dimen.holdem_game_slider_fontsize);

		leftCapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_slider_left);
		rightCapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_slider_right);
		lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_slider_line);
		lineValueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_slider_line_value);
		leftArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_sliderarrow_left);
		rightArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_sliderarrow_right);
		valueBackground = (NinePatchDrawable)getResources().getDrawable(R.drawable.holdem_slider_value_bgrd);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(labelFontSize);

		this.setBackgroundColor(Color.TRANSPARENT);	// no background
	}



	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		longSide = Math.max(w, h);
		shortSide = Math.min(w, h);

		new StringBuilder("HoldemSliderView onSizeChanged: width:").append(longSide).append(", height:").append(shortSide);
		updateLayout();

		super.onSizeChanged(w, h, oldw, oldh);
	}



	private static Rect createRect(int x, int y, int w, int h) {
		return new Rect(x, y, x + w, y + h);
	}



	public final void updateLayout() {
		Rect maxTextBounds = new Rect();
		// The width of seven zeros in the label font fixes the value box width and the gaps
		// reserved for the min and max labels.
		paint.getTextBounds("0000000", 0, 7, maxTextBounds);

		int valueBoxMaxWidth = maxTextBounds.width();
		int valueBoxMaxHeight = maxTextBounds.height() + 10;

		if (!compact) {
			// full sized slider with labels

			leftArrowRect = createRect(valueBoxMaxWidth, (shortSide - leftArrowBitmap.getHeight()) / 2, leftArrowBitmap.getWidth(), leftArrowBitmap.getHeight());
			// The left arrow sits after a label-width gap kept for the min value, and the left cap
			// sits 10 pixels to its right.
			leftCapRect = createRect(leftArrowRect.right + 10, (shortSide - leftCapBitmap.getHeight()) / 2, leftCapBitmap.getWidth(), leftCapBitmap.getHeight());
			// The value box sits one box width in from the right edge, leaving the last box width
			// for the max label, which starts 10 pixels into it. Everything right of the bar is
			// then placed leftward from this box.
			valueBgRect = createRect(longSide - valueBoxMaxWidth-valueBoxMaxWidth, (shortSide - valueBoxMaxHeight) / 2, valueBoxMaxWidth, valueBoxMaxHeight);
			// To find the baseline, a font-sized band is centred in the box, then the position
			// moves down by the (negative) ascent so the glyph tops start at that band.
			valuePos = new Point(valueBgRect.left + 3, (int) (valueBgRect.top + (valueBgRect.height() - labelFontSize) / 2 - paint.ascent()));
			minLabelPos = new Point(2, valuePos.y);
			maxLabelPos = new Point(longSide-valueBoxMaxWidth + 10, valuePos.y);
			rightArrowRect = createRect(valueBgRect.left - 5 - rightArrowBitmap.getWidth(), (shortSide - rightArrowBitmap.getHeight()) / 2, rightArrowBitmap.getWidth(), rightArrowBitmap.getHeight());
			rightCapRect = createRect(rightArrowRect.left - 10 - rightCapBitmap.getWidth(), (shortSide - rightCapBitmap.getHeight()) / 2, rightCapBitmap.getWidth(), rightCapBitmap.getHeight());
			// The bar fills the gap between the caps, so its length, and with it the pixels per
			// step, depends on the view width.
			lineRect = createRect(leftCapRect.right, (shortSide - lineBitmap.getHeight()) / 2, rightCapRect.left - leftCapRect.right, lineBitmap.getHeight());
		} else {
			// condensed slider without min/max labels

			leftArrowRect = createRect(2, (shortSide - leftArrowBitmap.getHeight()) / 2, leftArrowBitmap.getWidth(), leftArrowBitmap.getHeight());
			leftCapRect = createRect(leftArrowRect.right + 5, (shortSide - leftCapBitmap.getHeight()) / 2, leftCapBitmap.getWidth(), leftCapBitmap.getHeight());
			// Compact mode puts the value box flush right and takes its height from the
			// nine-patch's minimum height instead of the text height.
			valueBgRect = createRect(longSide - valueBoxMaxWidth, (shortSide - valueBackground.getMinimumHeight()) / 2, valueBoxMaxWidth, valueBackground.getMinimumHeight());
			valuePos = new Point(valueBgRect.left + 3, (int) (valueBgRect.top + (valueBgRect.height() - labelFontSize) / 2 - paint.ascent()));
			rightArrowRect = createRect(valueBgRect.left - 5 - rightArrowBitmap.getWidth(), (shortSide - rightArrowBitmap.getHeight()) / 2, rightArrowBitmap.getWidth(), rightArrowBitmap.getHeight());
			rightCapRect = createRect(rightArrowRect.left - 10 - rightCapBitmap.getWidth(), (shortSide - rightCapBitmap.getHeight()) / 2, rightCapBitmap.getWidth(), rightCapBitmap.getHeight());
			lineRect = createRect(leftCapRect.right, (shortSide - lineBitmap.getHeight()) / 2, rightCapRect.left - leftCapRect.right, lineBitmap.getHeight());
		}
	}



	@Override
	protected void onDraw(Canvas canvas) {
		if (!compact) {
			// full sized slider with labels

			canvas.drawText("" + minValue, minLabelPos.x, minLabelPos.y, paint);
		}

		canvas.drawBitmap(leftArrowBitmap, null, leftArrowRect, null);
		canvas.drawBitmap(leftCapBitmap, null, leftCapRect, null);
		canvas.drawBitmap(lineBitmap, null, lineRect, null);

		// The fill overlay starts at the bar's left edge, spans filledWidth and uses the fill
		// bitmap's own height.
		filledRect.left = lineRect.left;
		filledRect.top = lineRect.top;
		filledRect.right = filledRect.left + filledWidth;
		filledRect.bottom = filledRect.top + lineValueBitmap.getHeight();

		canvas.drawBitmap(lineValueBitmap, null, filledRect, null);
		canvas.drawBitmap(rightCapBitmap, null, rightCapRect, null);
		canvas.drawBitmap(rightArrowBitmap, null, rightArrowRect, null);

		valueBackground.setBounds(valueBgRect);
		valueBackground.draw(canvas);
		canvas.drawText("" + value, valuePos.x, valuePos.y, paint);

		if (!compact) {
			canvas.drawText("" + maxValue, maxLabelPos.x, maxLabelPos.y, paint);
		}
	}



	public void setSliderValue(int theValue) {
		// Values are clamped to the range; values inside it are kept as given, not rounded to a
		// step. For example, with min 20, max 22540, a 450-pixel bar and value 1380,
		// (1360/22520)*450 ≈ 27.2, so 27 pixels are filled.
		if (theValue <= minValue) {
			filledWidth = 1;
			value = minValue;
		} else if (theValue >= maxValue) {
			filledWidth = lineRect.width();
			value = maxValue;
		} else {
			value = theValue;
			filledWidth = (int) ((float) (value - minValue) / (maxValue - minValue) * lineRect.width());
		}

		// The view redraws itself here, whereas setSliderPosition leaves redrawing to
		// onTouchEvent.
		invalidate();

		if (listener != null) {
			listener.onValueChanged();
		}
	}



	private void setSliderPosition(float x) {
		if (x <= lineRect.left) {
			filledWidth = 1;
			value = minValue;
		} else if (x >= lineRect.right) {
			filledWidth = lineRect.width();
			value = maxValue;
		} else {
			// The value snaps down to a whole number of steps above minValue, while the fill
			// follows the finger exactly. For example, with a 450-pixel bar, the finger 45 pixels
			// in, range 20 to 22540 and step 20: the factor is 0.1, 2252/20 truncates to 112
			// steps, and value becomes 2260.
			float factor = (x - lineRect.left)/lineRect.width();
			value = (int)((factor * (maxValue - minValue))/step) * step + minValue;

			filledWidth = (int) (x-lineRect.left);
		}

		if (listener != null) {
			listener.onValueChanged();
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (enabled) {
				// Only x is tested here, so a press anywhere from the left cap to the bar's end
				// starts a drag whatever its height. The arrows lie outside this span, which is
				// why they are checked next.
				if (x >= leftCapRect.left && x <= lineRect.right) {
					new StringBuilder("touchesBegan: x:").append(x).append(", y:").append(y);
					dragging = true;
					setSliderPosition(x);
				} else if (leftArrowRect.contains(x, y)) {
					new StringBuilder("touchesBegan leftButtonImageRect: x:").append(x).append(", y:").append(y);
					// Arrow taps move the value by one step through setSliderValue, which clamps
					// at both ends.
					setSliderValue(value - step);
				} else if (rightArrowRect.contains(x, y)) {
					new StringBuilder("touchesBegan rightButtonImageRect: x:").append(x).append(", y:").append(y);
					setSliderValue(value + step);
				} else {
					new StringBuilder("touchesBegan, no hit: x:").append(x).append(", y:").append(y);
				}

				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (enabled) {
				if (dragging) {
					setSliderPosition(x);
				}

				new StringBuilder("touchesMoved: x:").append(x).append(", y:").append(y);
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (enabled) {
				// This ends the drag, so later moves are ignored until a new press lands on the
				// bar.
				dragging = false;

				new StringBuilder("touchesEnded: x:").append(x).append(", y:").append(y);
				invalidate();
			}
		}
		return true;
	}
}
