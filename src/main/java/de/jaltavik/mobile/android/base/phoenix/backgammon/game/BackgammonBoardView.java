package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;

public class BackgammonBoardView extends View {
	private static final String CLASS_NAME = BackgammonBoardView.class
			.getName();
	/**
	 * width of the board.
	 */
	private int boardWidth;
	/**
	 * height of the board.
	 */
	private int boardHeight;
	/**
	 * rectangle for drawing the board.
	 */
	private Rect boardRect;
	/**
	 * bitmap for the board.
	 */
	private final Bitmap[] boardBitmaps = new Bitmap[2];
	/**
	 * red or gold chips.
	 */
	private final Bitmap[] redOrGoldChipBitmaps = new Bitmap[2];
	/**
	 * white or silver chips.
	 */
	private final Bitmap[] whiteOrSilverChipBitmaps = new Bitmap[2];
	/**
	 * rectangles for the chips on the board.
	 */
	private final Rect[][] pointChipRects = new Rect[24][15];
	/**
	 * bounds of the chips of a point.
	 */
	private final Rect[] pointBounds = new Rect[24];
	/**
	 * rectangles for the chip on the bar.
	 */
	private final Rect[][] barChipRects = new Rect[2][15];
	/**
	 * rectangles for the dice.
	 */
	private Rect topDiceRect;
	private Rect bottomDiceRect;
	/**
	 * chip bounds rect.
	 */
	private final Rect chipRect;
	/**
	 * dice over bitmap.
	 */
	private final Bitmap diceOverBitmap;
	/**
	 * dice glow bitmap.
	 */
	private final Bitmap diceGlowBitmap;
	/**
	 * dice bitmaps.
	 */
	private final Bitmap[] diceBitmaps = new Bitmap[6];
	/**
	 * disabled dice bitmaps.
	 */
	private final Bitmap[] disabledDiceBitmaps = new Bitmap[6];
	/**
	 * bounds of the chips on the bar.
	 */
	private final Rect[] barBounds = new Rect[2];
	/**
	 * bounds of the home fields.
	 */
	private final Rect[] homeBounds = new Rect[2];
	/**
	 * rectangles for the chips in the home fields.
	 */
	private final Rect[][] homeChipRects = new Rect[2][15];
	/**
	 * boardRect rect for achip. when tapped board rect will automatically make
	 * the last chip of a point selectable.
	 */
	private final Rect[] pointFieldRects = new Rect[24];
	/**
	 * number of chips which are not drawn on a certain position because they
	 * are part of the actual move.
	 */
	private final int[] animatedChipRectangle = new int[24];
	/**
	 * number of chips which are not drawn on the bar because they are part of
	 * the actual move.
	 */
	private final int[] animatedChipBar = new int[2];
	/**
	 * number of chips which are not drawn because they are part of the actual
	 * move.
	 */
	private final int[] animatedChipHome = new int[2];
	/**
	 * red or gold chips in the home fields.
	 */
	private final Bitmap[] redOrGoldBarBitmaps = new Bitmap[2];
	/**
	 * white or silver chips in the home fields.
	 */
	private final Bitmap[] whiteOrSilverBarBitmaps = new Bitmap[2];
	/**
	 * Index 0 is the left holder and 1 the right, matching doubleHolderRects.
	 */
	private final Bitmap[] doubleHolderBitmaps = new Bitmap[2];
	/**
	 * One face per cube value, indexed by doubleCubeValue - 1.
	 */
	private final Bitmap[] doubleCubeBitmaps = new Bitmap[7];
	private final Bitmap activeFieldBitmapOne;
	private final Bitmap activeFieldBitmapTwo;
	private final Bitmap activeFieldBitmapThree;
	private final Bitmap activeFieldBitmapFour;
	private final Bitmap chipFieldBitmapOne;
	private final Bitmap chipFieldBitmapTwo;
	/**
	 * bitmap of the undo button.
	 */
	private final Bitmap undoBitmap;
	private final Bitmap directionBitmap;
	/**
	 * corresponding double holder rectangles.
	 */
	private final Rect[] doubleHolderRects = new Rect[2];
	/**
	 * rectangles for drawing the double cube.
	 */
	private final Rect[] doubleHolderTouchRects = new Rect[2];
	/**
	 * Resource ids for the dice bitmaps.
	 */
	private final int[] diceResIds = { R.drawable.bg_dice01,
			R.drawable.bg_dice02, R.drawable.bg_dice03, R.drawable.bg_dice04,
			R.drawable.bg_dice05, R.drawable.bg_dice06 };
	/**
	 * Resource ids for the disabled dice bitmaps.
	 */
	private final int[] disabledDiceResIds = { R.drawable.bg_dice01_disabled,
			R.drawable.bg_dice02_disabled, R.drawable.bg_dice03_disabled,
			R.drawable.bg_dice04_disabled, R.drawable.bg_dice05_disabled,
			R.drawable.bg_dice06_disabled };
	/**
	 * resource ids for the double cube.
	 */
	private final int[] doubleCubeResIds = { R.drawable.bg_double_dice_0,
			R.drawable.bg_double_dice_1, R.drawable.bg_double_dice_2,
			R.drawable.bg_double_dice_3, R.drawable.bg_double_dice_4,
			R.drawable.bg_double_dice_5, R.drawable.bg_double_dice_6 };
	/**
	 * x ranges of the triangles.
	 */
	private final int[][] pointXRanges = { { 44, 72 }, { 75, 103 },
			{ 106, 134 }, { 137, 165 }, { 170, 198 }, { 202, 230 },
			{ 251, 279 }, { 282, 310 }, { 314, 342 }, { 345, 373 },
			{ 377, 405 }, { 409, 437 }, { 409, 437 }, { 377, 405 },
			{ 345, 373 }, { 314, 342 }, { 282, 310 }, { 251, 279 },
			{ 202, 230 }, { 170, 198 }, { 137, 165 }, { 106, 134 },
			{ 75, 103 }, { 44, 72 } };
	/**
	 * represents the alternative point field x ranges.
	 */
	private final int[][] pointXRangesAlt = { { 43, 75 }, { 73, 105 },
			{ 105, 137 }, { 136, 168 }, { 168, 200 }, { 198, 230 },
			{ 250, 282 }, { 280, 312 }, { 312, 344 }, { 344, 376 },
			{ 375, 407 }, { 407, 439 }, { 407, 439 }, { 375, 407 },
			{ 344, 376 }, { 312, 344 }, { 280, 312 }, { 250, 282 },
			{ 198, 230 }, { 168, 200 }, { 136, 168 }, { 105, 137 },
			{ 73, 105 }, { 43, 75 } };
	/**
	 * size of width and height of a chip bitmap.
	 */
	private int chipSize;
	/**
	 * paint object for drawing rectangles etc. will be reused for drawing all
	 * over.
	 */
	private final Paint paint;
	/**
	 * dice and double cube values.
	 */
	int topDieValue, bottomDieValue, doubleCubeValue;
	/**
	 * bitmaps for the active fields.
	 */
	private final Bitmap[] targetBitmaps = new Bitmap[24];
	/**
	 * Per-point hover images, assigned in calculateLayout according to the board edge.
	 */
	private final Bitmap[] hoverBitmaps = new Bitmap[24];
	/**
	 * the game.
	 */
	private BackgammonGame game;
	/**
	 * rectangle for dragged chip.
	 */
	private Rect dragRect;
	/**
	 * the x position of touch event.
	 */
	private int touchX;
	/**
	 * the y position of touch event.
	 */
	private int touchY;
	private Rect undoRect;
	/**
	 * While set, tapping that die throws the dice.
	 */
	boolean topDiceActive, bottomDiceActive;
	/**
	 * True when the touched point was already the selected source.
	 */
	private boolean reselected;
	/**
	 * boolean for flipping the side of the double cube.
	 */
	boolean doubleCubeFlipped;
	/**
	 * boolean for drawing the double holders and cube.
	 */
	private boolean drawDoubleHolderAndCube;
	/**
	 * rectangle of the game direction image.
	 */
	private Rect directionRect;
	/**
	 * mirrors the layout of the board and selects the side of the player.
	 */
	private boolean white;

	/**
	 * BackgammonBoardView constructor.
	 */
	public BackgammonBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		boardBitmaps[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_board_pub);
		boardBitmaps[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_board_price);

		redOrGoldChipBitmaps[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_chip_red);
		whiteOrSilverChipBitmaps[0] = BitmapFactory.decodeResource(
				getResources(), R.drawable.bg_chip_white);
		// This rect comes from the red chip bitmap and is used as the source rect for every chip
		// drawn from a chipRect, so all chip images are expected to share that size.
		chipRect = new Rect(0, 0, redOrGoldChipBitmaps[0].getWidth(),
				redOrGoldChipBitmaps[0].getHeight());

		redOrGoldBarBitmaps[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_chip_bar_red);
		whiteOrSilverBarBitmaps[0] = BitmapFactory.decodeResource(
				getResources(), R.drawable.bg_chip_bar_white);

		redOrGoldChipBitmaps[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_chip_gold);
		whiteOrSilverChipBitmaps[1] = BitmapFactory.decodeResource(
				getResources(), R.drawable.bg_chip_silver);
		redOrGoldBarBitmaps[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_chip_bar_gold);
		whiteOrSilverBarBitmaps[1] = BitmapFactory.decodeResource(
				getResources(), R.drawable.bg_chip_bar_silver);

		diceOverBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_dice_over);
		diceGlowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_dice_glow01);

		for (int i = 0; i < 6; ++i) {
			diceBitmaps[i] = BitmapFactory.decodeResource(getResources(),
					diceResIds[i]);
			disabledDiceBitmaps[i] = BitmapFactory.decodeResource(
					getResources(), disabledDiceResIds[i]);
		}

		for (int i = 0; i < 7; ++i) {
			doubleCubeBitmaps[i] = BitmapFactory.decodeResource(getResources(),
					doubleCubeResIds[i]);
		}

		doubleHolderBitmaps[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_double_holder_left);
		doubleHolderBitmaps[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_double_holder_right);

		activeFieldBitmapOne = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_activefield01);
		activeFieldBitmapTwo = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_activefield02);
		activeFieldBitmapThree = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_activefield03);
		activeFieldBitmapFour = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_activefield04);
		chipFieldBitmapOne = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_chipfield01);
		chipFieldBitmapTwo = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_chipfield02);
		undoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_btn_undo01);
		directionBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_game_direction01);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW); // color will be changed for chips
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(10);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setDither(true);
		resetHiddenChips();
		// This default game can be replaced by setBackgammonGame.
		game = BackgammonGame.getInstance();
	}

	/**
	 * hides a chip which is part of a move.
	 * 
	 * @param rect
	 *            rect to hide
	 */
	public final void hideChip(final int rect, final boolean isWhite) {
		if (rect == 100) {
			// 100 stands for the home field, 200 for the bar, and any other value is a point index
			// from 0 to 23. The side slot is 0 when isWhite matches this view's side and 1
			// otherwise. Every hidden chip is subtracted from the count onDraw paints, so each
			// hideChip needs a matching showChip.
			++animatedChipHome[isWhite ? white ? 0 : 1 : white ? 1 : 0];
		} else if (rect == 200) {
			++animatedChipBar[isWhite ? white ? 0 : 1 : white ? 1 : 0];
		} else {
			++animatedChipRectangle[rect];
		}
	}

	/**
	 * shows a chip which has been part of a move.
	 * 
	 * @param rect
	 *            rect to show
	 */
	public final void showChip(final int rect, final boolean isWhite) {
		if (rect == 100) {
			// The counter is clamped at zero, so an extra showChip cannot make onDraw paint more
			// chips than the board holds.
			--animatedChipHome[isWhite ? white ? 0 : 1 : white ? 1 : 0];
			if (animatedChipHome[isWhite ? white ? 0 : 1 : white ? 1 : 0] < 0) {
				final StringBuilder logMessageStringBuilder = new StringBuilder();
				logMessageStringBuilder.append("animatedChipHome is ")
						.append(animatedChipHome[isWhite ? white ? 0 : 1
								: white ? 1 : 0]);
				animatedChipHome[isWhite ? white ? 0 : 1 : white ? 1 : 0] = 0;
			}
		} else if (rect == 200) {
			--animatedChipBar[isWhite ? white ? 0 : 1 : white ? 1 : 0];
			if (animatedChipBar[isWhite ? white ? 0 : 1 : white ? 1 : 0] < 0) {
				animatedChipBar[isWhite ? white ? 0 : 1 : white ? 1 : 0] = 0;
				final StringBuilder logMessageStringBuilder = new StringBuilder();
				logMessageStringBuilder.append("animatedChipBar is ")
						.append(animatedChipBar[isWhite ? white ? 0 : 1
								: white ? 1 : 0]);
			}
		} else {
			--animatedChipRectangle[rect];
			if (animatedChipRectangle[rect] < 0) {
				animatedChipRectangle[rect] = 0;
				final StringBuilder logMessageStringBuilder = new StringBuilder();
				logMessageStringBuilder.append("animatedChipRectangle is ")
						.append(animatedChipRectangle[rect]);
			}
		}
	}

	private void resetHiddenChips() {
		for (int i = 0; i < animatedChipRectangle.length; ++i) {
			animatedChipRectangle[i] = 0;
		}
		for (int i = 0; i < animatedChipHome.length; ++i) {
			animatedChipHome[i] = 0;
		}
		for (int i = 0; i < animatedChipBar.length; ++i) {
			animatedChipBar[i] = 0;
		}
	}

	public void setWhite(boolean aWhite) {
		// Layout is recomputed only when the side actually changes, because it mirrors every
		// position.
		boolean redraw = white != aWhite;
		white = aWhite;
		if (redraw) {
			calculateLayout();
		}
	}

	public void setBackgammonGame(final BackgammonGame theGame) {
		game = theGame;
		invalidate();
	}

	public Rect getTopDiceRect() {
		// A copy is returned so callers cannot move the die layout.
		return new Rect(topDiceRect);
	}

	public Rect getBottomDiceRect() {
		return new Rect(bottomDiceRect);
	}

	public void setShowDoubleHolders(boolean show) {
		drawDoubleHolderAndCube = show;
	}

	/**
	 * we need to return a rect for the top chip of the spot. if spot == 100
	 * then we use the top chip of the home, if spot == 200 the top chip of the
	 * bar.
	 */
	public final Rect getTopChipRect(final int spot, final boolean isWhite) {
		Rect result = null;

		if (spot == 100) {
			final int fieldIndex = isWhite ? white ? 0 : 1 : white ? 1 : 0;
			final int count = Math.max(0, game.board.borneOff[fieldIndex] - 1);
			// Home slots stack downward from the top on one side and upward from the bottom on the
			// other, and this comparison tells which. The slots are only homeChipHeight tall, so a
			// full chipSize square is built at the stack's top or bottom edge.
			if (homeChipRects[fieldIndex][0].top < homeChipRects[fieldIndex][1].top) {
				// top
				result = new Rect(homeChipRects[fieldIndex][count].left,
						homeChipRects[fieldIndex][count].top,
						homeChipRects[fieldIndex][count].left + chipSize,
						homeChipRects[fieldIndex][count].top + chipSize);
			} else {
				// below
				result = new Rect(homeChipRects[fieldIndex][count].left,
						homeChipRects[fieldIndex][count].bottom - chipSize,
						homeChipRects[fieldIndex][count].left + chipSize,
						homeChipRects[fieldIndex][count].bottom);
			}
		} else if (spot == 200) {
			final int fieldIndex = isWhite ? white ? 0 : 1 : white ? 1 : 0;
			final int elementCount = game.board.bar[fieldIndex];
			final int count = Math.max(0, elementCount - 1);
			result = new Rect(barChipRects[fieldIndex][count]);
		} else {
			final int[][] ints = game.board.points;
			// count of chips : the max tells at which player count find the last
			// chip on the field
			final int chipCount = Math.max(ints[spot][0], ints[spot][1]);
			final int count = Math.max(chipCount - 1, 0);
			// A copy is returned because callers such as onTouchEvent move the rect while
			// dragging, and that must not shift the layout.
			result = new Rect(pointChipRects[spot][count]);
		}
		return result;
	}

	/**
	 * Returns the next chip rect to, from.
	 */
	public final Rect getNextChipRect(final int spot, final boolean isWhite) {
		Rect result = null;
		if (spot == 200) {
			final int fieldIndex = isWhite ? white ? 0 : 1 : white ? 1 : 0;
			final int elementCount = game.board.bar[fieldIndex];
			result = new Rect(barChipRects[fieldIndex][elementCount]);
		} else {
			final int[][] ints = game.board.points;
			// count of chips : the max tells at which player count find the last
			// chip on the field
			final int chipCount = Math.max(ints[spot][0], ints[spot][1]);
			// The result is the first free slot, so the count must stay below 15, the length of
			// each slot array.
			result = new Rect(pointChipRects[spot][chipCount]);
		}
		return result;
	}

	/**
	 * Called during layout when the size of this view has changed. This method
	 * calculates the field / chip positions and triangle sizes.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldWidth,
			final int oldHeight) {

		// The longer side is always used as the width, so the board is laid out in landscape
		// whatever the view's orientation.
		boardWidth = Math.max(w, h);
		boardHeight = Math.min(w, h);

		final StringBuilder logMessageStringBuilder = new StringBuilder();
		logMessageStringBuilder
				.append("BackgammonBoardView onSizeChanged: width:")
				.append(boardWidth).append(", height:").append(boardHeight);

		boardRect = new Rect(0, 0, boardWidth, boardHeight);

		calculateLayout();

		super.onSizeChanged(w, h, oldWidth, oldHeight);
	}

	private void calculateLayout() {
		// At a height of 540 the border is 6 pixels, so bottom is 535.
		final int borderDistance = (int) (0.012903226f * boardHeight);
		final int bottom = boardHeight - borderDistance + 1;
		final int diceViewSize = (int) (0.16451614f * boardHeight);

		final float assetWidth = (float) 480;
		// X positions come from a 480-wide asset and are scaled to the view. At a width of 960,
		// point 0 spans 44..72, which becomes 88..144.
		final int trianglePosXMin = (int) (pointXRanges[0][0] / assetWidth * boardWidth);
		final int trianglePosXMax = (int) (pointXRanges[0][1] / assetWidth * boardWidth);
		// The chip fits both the triangle, less 10 pixels, and a fourteenth of the height. At
		// 960x540 that is min(56 - 10, 38), which gives 38, and chipDistance is then 12.
		chipSize = Math.min(trianglePosXMax - trianglePosXMin - 10,
				boardHeight / 14);
		final int chipDistance = chipSize / 3;
		for (int i = 0; i < pointXRanges.length; ++i) {
			int triangleLeftRightDistance;
			final int chipPosXMin;
			triangleLeftRightDistance = (int) (pointXRanges[i][0] / assetWidth * boardWidth);
			final int triangleLeftFinal = triangleLeftRightDistance;
			triangleLeftRightDistance = (int) (pointXRanges[i][1] / assetWidth * boardWidth);
			final int chipPosXMax;
			final int triangleRightFinal = triangleLeftRightDistance;
			triangleLeftRightDistance = (triangleRightFinal - triangleLeftFinal - chipSize) / 2;
			chipPosXMin = triangleLeftFinal + triangleLeftRightDistance;
			chipPosXMax = triangleRightFinal - triangleLeftRightDistance;
			// Each point has 15 slots: three layers of five. Each later layer is shifted a further
			// third of a chip toward the board's centre. Points 0-11 stack up from the bottom edge
			// when white and down from the top otherwise, and points 12-23 do the opposite.
			for (int j = 0; j < pointChipRects[i].length; ++j) {
				int top = 0;
				int bottom2 = 0;
				if (i < 12) {
					if (white) {
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = -chipDistance;
						else
							top = -chipDistance * 2;
						bottom2 = bottom - chipSize - chipSize * (j % 5);
						top += bottom2;
					} else {
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = chipDistance;
						else
							top = chipDistance * 2;
						bottom2 = borderDistance + chipSize * (j % 5);
						top += bottom2;
					}

					pointChipRects[i][j] = new Rect(chipPosXMin, top,
							chipPosXMax, top + chipSize);

				} else {
					if (white) {
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = chipDistance;
						else
							top = chipDistance * 2;
						bottom2 = borderDistance + chipSize * (j % 5);
						top += bottom2;
					} else {
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = -chipDistance;
						else
							top = -chipDistance * 2;
						bottom2 = bottom - chipSize - chipSize * (j % 5);
						top += bottom2;
					}
					pointChipRects[i][j] = new Rect(chipPosXMin, top,
							chipPosXMax, top + chipSize);
				}
			}
			// The bounds span only the first layer, slots 0 to 4.
			pointBounds[i] = new Rect(chipPosXMin, Math.min(
					pointChipRects[i][0].top, pointChipRects[i][4].top),
					chipPosXMax, Math.max(pointChipRects[i][0].bottom,
							pointChipRects[i][4].bottom));
			final StringBuilder logMessageStringBuilder = new StringBuilder();
			logMessageStringBuilder.append(
					"calculateChipsRectangels: triangleRect[").append(i);
			logMessageStringBuilder.append("]: top: ")
					.append(pointBounds[i].top).append(", bottom: ")
					.append(pointBounds[i].bottom).append(", size: ")
					.append(chipSize);
		}

		// calculate bar position
		final int barLeft = pointBounds[5].right;
		final int barRight = pointBounds[6].left;

		final int chipPosXMin, chipPosXMax;
		final int barOffset = (barRight - barLeft - chipSize) / 2;
		chipPosXMin = barLeft + barOffset;
		chipPosXMax = barRight - barOffset;

		final StringBuilder logMessageStringBuilder = new StringBuilder();
		logMessageStringBuilder.append("calculateBar: left: ")
				.append(chipPosXMin).append(", right: ").append(chipPosXMax);

		for (int i = 0; i < 2; i++) {
			int top = 0;
			int bottom2 = 0;
			for (int j = 0; j < barChipRects[i].length; ++j) {
				// bar of the white or silver chips
				if (i == 0) {
					if (white) {
						// Bar layers are offset by a fixed 5 pixels per layer instead of
						// chipDistance.
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = -5;
						else
							top = -10;

						bottom2 = bottom - chipSize - chipSize * (j % 5);
						top += bottom2;
					} else {
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = 5;
						else
							top = 10;

						bottom2 = borderDistance + chipSize * (j % 5);
						top += bottom2;
					}
					// bar of the red or gold chips
				} else {
					if (white) {
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = 5;
						else
							top = 10;
						bottom2 = borderDistance + chipSize * (j % 5);
						top += bottom2;
					} else {
						if (j < 5)
							top = 0;
						else if (j < 10)
							top = -5;
						else
							top = -10;
						bottom2 = bottom - chipSize - chipSize * (j % 5);
						top += bottom2;
					}
				}
				final Rect chipRect = new Rect(chipPosXMin, top, chipPosXMax,
						top + chipSize);
				barChipRects[i][j] = chipRect;
			}

			// Holder rects are recomputed on each pass. Pass 0 must fill doubleHolderRects[0]
			// before the home height below reads it.
			final int doubleHolderDiameter = (int) (0.18387097f * boardHeight);
			final int holderTop = (boardHeight - doubleHolderDiameter) / 2;
			final int holderBottom = doubleHolderDiameter + (boardHeight - doubleHolderDiameter) / 2;

			doubleHolderRects[i] = new Rect(
					(int) ((i == 0 ? 8 : 439) / assetWidth * boardWidth),
					holderTop,
					(int) ((i == 0 ? 40 : 471) / assetWidth * boardWidth),
					holderBottom);
			new StringBuilder("doubleHolderRect: ")
					.append(doubleHolderRects[i]);

			// The touch and cube rect is a square of 80% of the holder's width, centred on the
			// holder.
			final int size = (int) (doubleHolderRects[i].width() * 0.8f);

			doubleHolderTouchRects[i] = new Rect(
					doubleHolderRects[i].centerX() - size / 2,
					doubleHolderRects[i].centerY() - size / 2,
					doubleHolderRects[i].centerX() + size / 2,
					doubleHolderRects[i].centerY() + size / 2);

			barBounds[i] = new Rect(chipPosXMin,
					Math.min(barChipRects[i][0].top, barChipRects[i][4].top),
					chipPosXMax, Math.max(barChipRects[i][0].bottom,
							barChipRects[i][4].bottom));

			// Home: top or bottom
			final int bottomY = (int) (0.006451613f * boardHeight), topY = (int) (0.9903226f * boardHeight);
			// Home runs from the board edge to the top of the double holder. The field at index
			// (white ? 0 : 1) sits at the bottom, and the other sits at the top.
			final int homeTop = doubleHolderRects[0].top - bottomY + 2;
			homeBounds[i] = new Rect(
					(int) (0.022916667f * boardWidth),
					i == (white ? 0 : 1) ? topY - homeTop : bottomY,
					(int) (0.079166666f * boardWidth),
					i == (white ? 0 : 1) ? topY : bottomY + homeTop);

			// The height is taken from homeBounds[0], which pass 0 has just set. Both home fields
			// are equally tall, so each gets 15 equal slots.
			final int homeChipHeight = (homeBounds[0].bottom - homeBounds[0].top) / 15;
			for (int j = 0; j < pointChipRects[0].length; j++) {
				final int top2 = i == (white ? 0 : 1) ? homeBounds[i].bottom
						- homeChipHeight * (j + 1) : homeBounds[i].top
						+ homeChipHeight * j;
				final int bottom3 = top2 + homeChipHeight;
				final Rect chipRect = new Rect(homeBounds[i].left, top2,
						homeBounds[i].right, bottom3);
				homeChipRects[i][j] = chipRect;
			}
		}

		int leftRightDistance = (int) (0.13548388f * boardHeight);
		// Undo button: a square of 0.135 of the height, centred on the board.
		int left = (boardWidth - leftRightDistance) / 2;
		int top = (boardHeight - leftRightDistance) / 2;
		int right = (boardWidth + leftRightDistance) / 2;
		int rectBottom = (leftRightDistance + boardHeight) / 2;
		undoRect = new Rect(left, top, right, rectBottom);

		leftRightDistance = (int) (0.5032258f * boardHeight);
		// Direction image: a fifth of the width by about half the height, centred on the board.
		final int imageWidth = (int) (0.2f * boardWidth);
		left = (boardWidth - imageWidth) / 2;
		top = (boardHeight - leftRightDistance) / 2;
		right = (imageWidth + boardWidth) / 2;
		rectBottom = (leftRightDistance + boardHeight) / 2;
		directionRect = new Rect(left, top, right, rectBottom);
		/*
		 * calculates the touch point triangle fields
		 */
		for (int i = 0; i < pointXRangesAlt.length; i++) {
			final int fieldPosXMin = (int) (pointXRangesAlt[i][0]
					/ assetWidth * boardWidth);
			final int fieldPosXMax = (int) (pointXRangesAlt[i][1]
					/ assetWidth * boardWidth);
			final int height = (int) (0.37741935f * boardHeight);
			int top3;
			if (i < 12) {
				if (white) {
					top3 = bottom - height + 1;
				} else {
					top3 = borderDistance;
				}
				pointFieldRects[i] = new Rect(fieldPosXMin, top3,
						fieldPosXMax, top3 + height);
				// The hover and target images depend on which edge the field touches, so they swap
				// when white changes.
				hoverBitmaps[i] = white ? activeFieldBitmapTwo
						: activeFieldBitmapOne;
				targetBitmaps[i] = white ? activeFieldBitmapFour
						: activeFieldBitmapThree;
			} else {
				if (white) {
					top3 = borderDistance;
				} else {
					top3 = bottom - height + 1;
				}
				pointFieldRects[i] = new Rect(fieldPosXMin, top3,
						fieldPosXMax, top3 + height);
				hoverBitmaps[i] = white ? activeFieldBitmapOne
						: activeFieldBitmapTwo;
				targetBitmaps[i] = white ? activeFieldBitmapThree
						: activeFieldBitmapFour;
			}
		}

		final int diceOffsetBottom = diceViewSize / 2;

		// The top die sits just right of point 6's first chip, level with the double holder. The
		// bottom die is shifted half a die right and down, so the two overlap.
		topDiceRect = new Rect(pointChipRects[6][0].right,
				doubleHolderRects[0].top, pointChipRects[6][0].right
						+ diceViewSize, doubleHolderRects[0].top + diceViewSize);

		bottomDiceRect = new Rect(pointChipRects[6][0].right + diceOffsetBottom,
				doubleHolderRects[0].top + diceOffsetBottom,
				pointChipRects[6][0].right + diceViewSize + diceOffsetBottom,
				doubleHolderRects[0].top + diceOffsetBottom + diceViewSize);
	}

	/**
	 * We draw all over here (no usage of onLayout).
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		Bitmap chipBitmap = null;
		Rect rect;
		/*
		 * pub or price board? First, we have to draw the board
		 */
		int index = game.priceGame ? 1 : 0;
		// Index 0 selects the pub assets and 1 the price assets. It also picks the chip set used
		// below.
		canvas.drawBitmap(boardBitmaps[index], null, boardRect, paint);
		/*
		 * highlight the selected source field
		 */
		if (game.selectedSource >= 0 && game.selectedSource != 200) {
			canvas.drawBitmap(hoverBitmaps[game.selectedSource], null,
					pointFieldRects[game.selectedSource], paint);
		}
		int[][] ints = game.board.points;
		for (int i = 0; i < ints.length; ++i) {
			if (game.isPossibleTarget(i)
					&& pointFieldRects[i].contains(touchX, touchY)) {
				// situation: touched a possible target field
				if (dragRect != null) {
					canvas.drawBitmap(hoverBitmaps[i], null,
							pointFieldRects[i], paint);
				} else if (game.selectedSource >= 0
						&& game.isPossibleTarget(i)) {
					canvas.drawBitmap(targetBitmaps[i], null,
							pointFieldRects[i], paint);
				}
			} else if (game.selectedSource >= 0 && game.isPossibleTarget(i)) {
				canvas.drawBitmap(targetBitmaps[i], null, pointFieldRects[i],
						paint);
			}
		}
		// now we are drawing the chips
		for (int i = 0; i < ints.length; ++i) {
			// white or silver chips
			if (ints[i][0] > 0) { // field is empty when its value is 0
				// Hidden chips are left out. While dragging, the top chip of the selected point is
				// skipped here and drawn last at dragRect.
				for (int j = 0; j < ints[i][0] - animatedChipRectangle[i]; ++j) {
					if (game.selectedSource == i && j == ints[i][0] - 1
							&& dragRect != null) {
						chipBitmap = whiteOrSilverChipBitmaps[index];
						continue;
					}
					canvas.drawBitmap(whiteOrSilverChipBitmaps[index],
							chipRect, pointChipRects[i][j], paint);
				}
				// is there or are there anyway red or gold chips
			} else if (ints[i][1] > 0) {
				for (int j = 0; j < ints[i][1] - animatedChipRectangle[i]; ++j) {
					if (game.selectedSource == i && j == ints[i][1] - 1
							&& dragRect != null) {
						chipBitmap = redOrGoldChipBitmaps[index];
						continue;
					}
					canvas.drawBitmap(redOrGoldChipBitmaps[index], chipRect,
							pointChipRects[i][j], paint);
				}
			}
		}
		if (topDieValue > 0 && topDiceRect != null) {
			if (topDiceActive) {
				canvas.drawBitmap(diceOverBitmap, null, topDiceRect, paint);
			}
			canvas.drawBitmap(
					game.isDieUsed(topDieValue, 1) ? disabledDiceBitmaps[topDieValue - 1]
							: diceBitmaps[topDieValue - 1], null, topDiceRect,
					paint);
		}
		if (bottomDieValue > 0 && bottomDiceRect != null) {
			if (bottomDiceActive) {
				canvas.drawBitmap(diceOverBitmap, null, bottomDiceRect, paint);
			}
			canvas.drawBitmap(
					game.isDieUsed(bottomDieValue, 2) ? disabledDiceBitmaps[bottomDieValue - 1]
							: diceBitmaps[bottomDieValue - 1], null,
					bottomDiceRect, paint);
		}
		for (int i = 0; i < 2; ++i) {
			final int barChipsCount = game.board.bar[i];
			for (int j = 0; j < barChipsCount - animatedChipBar[i]; ++j) {
				if (game.selectedSource == 200 && j == barChipsCount - 1
						&& dragRect != null && i == (white ? 0 : 1)) {
					chipBitmap = white ? whiteOrSilverChipBitmaps[index]
							: redOrGoldChipBitmaps[index];
					continue;
				}
				canvas.drawBitmap(i == 0 ? whiteOrSilverChipBitmaps[index]
						: redOrGoldChipBitmaps[index], null, barChipRects[i][j],
						paint);
			}

			for (int j = 0; j < game.board.borneOff[i] - animatedChipHome[i]; ++j) {
				rect = homeChipRects[i][j];
				canvas.drawBitmap(i == 0 ? whiteOrSilverBarBitmaps[index]
						: redOrGoldBarBitmaps[index], null, rect, paint);
			}
			if (game.isPossibleTarget(100) && i == (white ? 0 : 1)) {
				if (homeBounds[i].contains(touchX, touchY)) {
					if (dragRect != null) {
						canvas.drawBitmap(chipFieldBitmapOne, null,
								homeBounds[i], paint);
					} else if (game.selectedSource >= 0
							&& i == (white ? 0 : 1)
							&& game.isPossibleTarget(100)) {
						canvas.drawBitmap(chipFieldBitmapTwo, null,
								homeBounds[i], paint);
					}
				} else if (game.selectedSource >= 0 && i == (white ? 0 : 1)
						&& game.isPossibleTarget(100)) {
					canvas.drawBitmap(chipFieldBitmapTwo, null, homeBounds[i],
							paint);
				}
			}
			if (drawDoubleHolderAndCube) {
				canvas.drawBitmap(doubleHolderBitmaps[i], null,
						doubleHolderRects[i], paint);
			}
		}
		if (drawDoubleHolderAndCube && doubleCubeValue > 0) {
			// Unflipped, the cube sits in holder 1 when white is set and in holder 0 otherwise.
			// Flipping swaps the two.
			index = doubleCubeFlipped ? !white ? 1 : 0 : white ? 1 : 0;

			// draw the "glow" dice
			if (game.state == 5 && game.doublingAllowed) {
				canvas.drawBitmap(diceGlowBitmap, null,
						doubleHolderTouchRects[index], paint);
			}

			// doubleCubeValue runs from 1 to 7 and maps onto the seven cube faces.
			canvas.drawBitmap(doubleCubeBitmaps[doubleCubeValue - 1], null,
					doubleHolderTouchRects[index], paint);
		}
		// The direction image is shown only while no undo button is drawn, because both occupy the
		// board's centre.
		if (game.isUndoAvailable()) {
			canvas.drawBitmap(undoBitmap, null, undoRect, paint);
		} else if (game.showDirection) {
			canvas.drawBitmap(directionBitmap, null, directionRect, paint);
		}
		// The dragged chip is drawn after everything else so it stays on top.
		if (chipBitmap != null) {
			canvas.drawBitmap(chipBitmap, chipRect, dragRect, paint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Method for handling touch events.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result = false;
		boolean checkFinalMove = true;
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		// On ACTION_DOWN, targets are tried in a fixed order: dice, undo, bar, home, double
		// holder, then points. Only the first hit is handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (topDiceActive && topDiceRect.contains(touchX, touchY)
					|| bottomDiceActive
					&& bottomDiceRect.contains(touchX, touchY)) {
				game.throwDices();
			} else if (game.isUndoAvailable()
					&& undoRect.contains(touchX, touchY)) {
				// undo the last move
				if (game.isOnline()) {
					try {
						// Resetting, writing and sending happen under the dataOut lock, so another
						// sender cannot interleave its bytes into this message. If the send fails,
						// the local undo below is skipped.
						synchronized (game.dataOut) {
							game.byteOut.reset();
							game.dataOut.writeInt(122);
							game.connection.sendServiceData(game.byteOut);
						}
					} catch (Exception e) {
						return result;
					}
				}
				if (game.undoMove()) {
					game.selectedSource = 200;
					game.updateView();
				}
			} else if (barBounds[white ? 0 : 1].contains(
					touchX, touchY)) {
				// player tries to enter the field from the bar
				if (game.selectField(200, false)
						|| game.selectedSource == 200) {
					dragRect = getTopChipRect(200, true);
					// The bar drag starts even when selectField fails, as long as the bar is
					// already the source.
					result = true;
				}
			} else if (homeBounds[white ? 0 : 1]
					.contains(touchX, touchY)) {
				// bearing off
				game.selectField(100, false);
			} else if (doubleHolderRects[white ? 0
					: 1].contains(touchX, touchY)) {
				// ask whether to double
				if (game.state == 5
						&& game.doublingAllowed) {
					// State 5 with doubling allowed is when the question may be asked. After
					// asking, the state becomes 3.
					game.doublingPlayer = game.activePlayer;
					if (game.context != null) {
						game.showQuestion(game.context
								.getString(R.string.shure_to_double));
					} else {
						game.showQuestion(DataManager.getInstance()
								.getContext()
								.getString(R.string.shure_to_double));
					}
					game.state = 3;
					game.updateView();
				}
			} else {
				// normal move
				for (int i = 0; i < pointFieldRects.length; ++i) {
					if (pointFieldRects[i].contains(touchX, touchY)) {
						if (i != game.selectedSource) {
							reselected = false;
							// select
							if (game.selectField(i, false)) {
								reselected = false;
								dragRect = getTopChipRect(i, true);
							}
						} else {
							// Touching the already selected point sets reselected, so releasing on
							// that same point still sends the move on ACTION_UP.
							reselected = true;
							dragRect = getTopChipRect(i, true);
						}
						result = true;
						break;
					}
				}
				if (!result) {
					// reset the selection if the player has already selected a
					// field
					if (game.selectedSource >= 0) {
						game.resetSelection();
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (dragRect != null) {
				// center the chip under the thumb
				dragRect.left = touchX - chipSize / 2;
				dragRect.right = touchX + chipSize / 2;
				// The dragged chip is drawn a fifth of an inch above the finger so the thumb does
				// not cover it, and it is clamped to the top edge. At a ydpi of 320 the offset is
				// 64 pixels.
				dragRect.top = Math.max(0, touchY
						- (int) (getResources().getDisplayMetrics().ydpi / 5));
				dragRect.bottom = dragRect.top + chipSize;
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The drag is cleared first, so the invalidate at the end draws no floating chip.
			dragRect = null;
			// a chip is selected: move it to the touched field
			if (game.selectedSource >= 0) {
				final StringBuilder logMessageStringBuilder = new StringBuilder();
				logMessageStringBuilder.append("onTouch: getSelectedSource: ")
						.append(game.selectedSource);
				// player tried to bear off
				if (!homeBounds[white ? 0 : 1]
						.contains(touchX, touchY)) {
					for (int i = 0; i < pointFieldRects.length; ++i) {
						// move to the field
						if (pointFieldRects[i].contains(touchX, touchY)) {
							if (reselected || i != game.selectedSource) {
								game.selectField(i, true);
							}
							checkFinalMove = false;
							break;
						}
					}
				} else {
					game.selectField(100, true);
					checkFinalMove = false;
				}
				// restore if no field was touched
				if (checkFinalMove) {
					game.resetSelection();
				}
			}
			invalidate();
		}
		// Returning true on ACTION_DOWN is what makes Android deliver the later MOVE and UP events
		// of this gesture to this view. Only a started drag, or a hit on a point field, returns
		// true.
		return result;
	}
}
