package de.jaltavik.mobile.android.base.holdem.game.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.holdem.game.CardImages;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;
import de.jaltavik.mobile.android.base.holdem.game.HoldemRatePlayerActivity;
import de.jaltavik.mobile.android.base.holdem.game.PlayerSeat;

import java.util.Vector;

/**
 * View that paints a Hold'em table scaled from a 332x182 design image: board, pots, hole cards,
 * chip stacks and ten player panels. All geometry is computed in layoutComponents and only read by
 * onDraw and onTouchEvent. Every per-seat array has ten entries indexed by the mapped seat
 * position: 0-4 along the top row from left to right, 5-9 along the bottom row from right to left.
 */
public class HoldemGameView 
extends View
{
	// The TAG for logging output
	private static final String TAG = HoldemGameView.class.getName();
	
	
	// ============= //
	// Member fields //
	// ============= //
	
	/** game (model) object to be displayed in the view */
	public HoldemGameState game;
	
	/** flag if the compact layout shall be used */
	public boolean		compactMode;		// default false
	
	/** padding inside a player's panel (pixels) */
	private int			padding = 15;
	
	/** table background bitmaps */
	private Bitmap[]	tableBackgrounds = new Bitmap[4];
	private Rect		tableRect;
	
	private Rect[]		seatRects = new Rect[10];
	private Rect[]		avatarRects = new Rect[10];
	private Rect[]		balanceRects = new Rect[10];
	private Rect[]		timerRects = new Rect[10];
	private Point[]		nameAnchors = new Point[10];
	private int			minSize;
	private int			maxSize;
	
	/** timer images (green, yellow, red) */
	private Bitmap[]	timerBitmaps = new Bitmap[3];
	
	private Rect[][]	crownRects = new Rect[10][3];
	private Bitmap		crownRedBitmap, crownBitmap;
	
	/** nine-patch drawables for players' seats */
	private NinePatchDrawable	playerPanel, creditsPanel;
	
	/** hole card positions (values in pixels relative to a 332x182 table) */
	private float		designWidth = 332;		// table image width (pixels)
	private float		designHeight = 182;
	private int			cardWidth;				// card width (relative to screen)
	private int			cardHeight;				// card height (relative to screen)
	private float		designCardWidth = 14;	// card width (in pixels)
	private float		designCardHeight = 20;	// card height (in pixels)
	/**
	 * Ten design positions indexed by mapped seat, in the same order as seatRects.
	 */
	private int[][]		cardBackPositions = {
							{25, 43}, {74, 15}, {148, 15}, {228, 15}, {279, 43},		// player positions 1 - 5
							{279, 117}, {228, 146}, {148, 146}, {74, 146}, {25, 117}};	// player positions 6 - 10
	// card back rectangles (mapped to local positions)
	private Rect[][]	cardBackRects = new Rect[10][2];
	private Bitmap		cardBackBitmap;
	
	/** player cards rectangles (mapped to local positions) */
	private float		designChipWidth = 21;	// player card width (in pixels)
	private float		designChipHeight = 30;	// player card height (in pixels)
	private int			chipWidth, chipHeight;
	private int[][]		playerCardPositions = {
							{10, 35}, {70, 5}, {140, 5}, {220, 5}, {279, 35},		// player positions 1 - 5
							{279, 117}, {228, 145}, {148, 145}, {74, 145}, {10, 117}};
	private Rect[][]	playerCardRects = new Rect[10][2];
	
	/** positions of the players' bet chip stacks */
	private int[][]		chipLabelPositions = new int[10][2];
	
	/** board cards rectangles and positions */
	private float		designBoardCardWidth = 21;	// card width (in pixels)
	private float		designBoardCardHeight = 30;	// card height (in pixels)
	private int			boardCardWidth, boardCardHeight;
	private int[]		boardStartOffset = {134, 75};
	private Rect[]		boardCardRects = new Rect[5];
	
	/** dealer chips positions */
	private int[][]		dealerChipPositions = {
							{23, 18}, {60, 2}, {183, 2}, {264, 2}, {300, 18},		// player positions 1 - 5
							{300, 154}, {271, 169}, {191, 171}, {63, 171}, {24, 155}};
	private Rect[]		dealerChipRects = new Rect[10];
	
	// colored chips for drawing chip stacks
	private int[]		chipValues = {5000, 1000, 500, 100, 50, 10};
	/**
	 * Parallel to chipValues. The values must stay in descending order for the greedy split.
	 */
	private Bitmap[]	chipBitmaps = new Bitmap[6];
	private int			chipSize;
	
	/** positions of pots */
	private Point[]		potPositions = new Point[10];
	
	/** re-usable rectangle for drawing the chip stacks */
	private Rect		chipDrawRect = new Rect();
	
	// paint tools
	private Paint		chipAmountPaint;
	private Paint		actionPaint;
	private Paint		rankPaint;
	private Paint		namePaint;
	private Paint		messagePaint;
	private Paint		rankingPaint;
	private Paint		countdownPaint;
	private Paint		chipsPaint;
	private Paint		lastActionPaint;
	private Paint		strokePaint;
	private int			messageFontSize;
	private int			dealerChipSize;		// pixels
	
	// dealer button bitmap
	private Bitmap		dealerBitmap;
	
	
	// ======================================================== //
	// Constructors and setup methods called at view inflation //
	// ======================================================== //
	
	public HoldemGameView(
			Context	context, 
			AttributeSet	attrs)
	{
		super(context, attrs);
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		/*
		 * load bitmap resources used as table background
		 */
		this.tableBackgrounds[0] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_table_bgrd);
		// Index order matters: onDraw picks 0 or 2 by table readiness and adds 1 for price tables.
		this.tableBackgrounds[1] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_table_bgrd_price);
		this.tableBackgrounds[2] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_table_bgrd_no_logo);
		this.tableBackgrounds[3] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_table_bgrd_no_logo_price);
		
		// timer images
		this.timerBitmaps[0] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.timer_green);
		// The green, yellow, red order matches the index derived from the remaining seconds.
		this.timerBitmaps[1] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.timer_yellow);
		this.timerBitmaps[2] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.timer_red);
		
		// crown images
		this.crownRedBitmap = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.icon_crownred_list);
		this.crownBitmap = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.icon_crown_list);
		
		// various drawables
		this.playerPanel = (NinePatchDrawable) this.getResources().getDrawable(R.drawable.holdem_player_panel);
		this.creditsPanel = (NinePatchDrawable) this.getResources().getDrawable(R.drawable.holdem_player_panel_credits);
		
		// paint tool 
		this.actionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.actionPaint.setColor(Color.WHITE);
		this.actionPaint.setTextAlign(Align.CENTER);
		this.actionPaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_player_action_fontsize));
		
		this.rankPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rankPaint.setColor(Color.WHITE);
		this.rankPaint.setTextAlign(Align.CENTER);
		this.rankPaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_player_rank_player_fontsize));

		this.namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.namePaint.setColor(Color.WHITE);
		this.namePaint.setTextAlign(Align.LEFT);
		this.namePaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_player_name_fontsize));
		
		this.messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.messagePaint.setColor(Color.WHITE);
		this.messagePaint.setTextAlign(Align.LEFT);
		this.messageFontSize = (int) this.getResources().getDimension(R.dimen.holdem_game_player_message_fontsize);
		this.messagePaint.setTextSize(messageFontSize);
		
		this.chipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.chipsPaint.setColor(Color.WHITE);
		this.chipsPaint.setTextAlign(Align.RIGHT);
		this.chipsPaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_player_chips_fontsize));
		
		this.lastActionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lastActionPaint.setColor(Color.WHITE);
		this.lastActionPaint.setTextAlign(Align.RIGHT);
		this.lastActionPaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_player_last_action_fontsize));
		
		this.strokePaint = new Paint();
		this.strokePaint.setColor(Color.WHITE);
		this.strokePaint.setStrokeWidth(1.0f);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		
		this.countdownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.countdownPaint.setColor(Color.BLACK);
		this.countdownPaint.setTextAlign(Align.RIGHT);
		this.countdownPaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_player_countdown_fontsize));
		
		this.dealerChipSize = (int) this.getResources().getDimension(R.dimen.holdem_game_dealer_chip_size);
		
		// paint tool for displaying player ranking				
		this.rankingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rankingPaint.setColor(Color.WHITE);
		this.rankingPaint.setTextAlign(Align.LEFT);
		this.rankingPaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_ranking_fontsize));
		
		// dealer chip bitmap
		this.dealerBitmap = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_dealer);
		
		// player chips bitmap
		this.chipSize = (int) this.getResources().getDimension(R.dimen.holdem_game_chip_size);
		// This order must match chipValues, from 5000 down to 10.
		this.chipBitmaps[0] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_chip5k);
		this.chipBitmaps[1] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_chip1k);
		this.chipBitmaps[2] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_chip500);
		this.chipBitmaps[3] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_chip100);
		this.chipBitmaps[4] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_chip50);
		this.chipBitmaps[5] = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_chip10);
		
		// paint tool to display chip amount
		this.chipAmountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.chipAmountPaint.setColor(Color.WHITE);
		this.chipAmountPaint.setTextAlign(Align.LEFT);
		this.chipAmountPaint.setTextSize((int) this.getResources().getDimension(R.dimen.holdem_game_chip_amount_fontsize));

		this.cardBackBitmap = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.holdem_card_backside3);
		
	}
	
	/**
	 * Returns the size of the board cards.
	 * 
	 * @return board card width and height in pixels
	 */
	public Point getBoardCardSize()
	{
		// This stays 0x0 until the first layoutComponents call.
		return new Point(this.boardCardWidth, this.boardCardHeight);
	}

	@Override
	protected void onSizeChanged(
			int width, 
			int height, 
			int oldWidth, 
			int oldHeight)
	{
		// remember the larger of the two dimensions as the LANDSCAPE width
		this.maxSize = Math.max(width, height);
		// Layout always treats the view as landscape: the larger side is used as width and the
		// smaller as height, whatever the orientation.
		this.minSize = Math.min(width, height);
		
		new StringBuilder("HoldemGameView onSizeChanged: width:").append(this.maxSize)
				.append(", height:").append(this.minSize);
		
		this.layoutComponents();
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}
	
	// ========================== //
	// Measurement and positioning//
	// ========================== //
	
	/**
	 * Computes the positions of all table elements from the current view size.
	 */
	public final void layoutComponents()
	{
		// This must run after the view has a size, and again whenever compactMode changes, because
		// compactMode is read only here. h and w are reused as x and y coordinates as well as
		// sizes.
		int w, h;	// helper vars
		
		// The table takes 70 percent of each dimension and is centered. Example: 1280x720 gives an
		// 896x504 table at (192, 108), with scaleX 896/332 ≈ 2.70 and scaleY 504/182 ≈ 2.77. A
		// 14x20 design card then becomes 37x55 pixels after truncation.
		int tableWidth	= (int) (this.maxSize * 0.7); // landscape
		int tableHeight	= (int) (this.minSize * 0.7); // landscape
		
		// compute the table's upper left corner from view size
		int startX = (maxSize - tableWidth) / 2;
		int startY = (minSize - tableHeight) / 2;
		
		tableRect = createRect(startX, startY, tableWidth, tableHeight);

		// scaling factor computed from the original table background image resolution
		float scaleX = (float) tableWidth / this.designWidth;
		float scaleY = (float) tableHeight / this.designHeight;		

		// scale player card backsides
		this.cardWidth = (int) (this.designCardWidth * scaleX);
		this.cardHeight = (int) (this.designCardHeight * scaleY);

		// The second card sits directly right of the first, so the pair spans twice the card width
		// from the design position.
		for (int i = 0; i < this.cardBackPositions.length; i++)
		{
			h = (int) (this.cardBackPositions[i][0] * scaleX);
			w = (int) (this.cardBackPositions[i][1] * scaleY);
			this.cardBackRects[i][0] = createRect(h + startX, w + startY, this.cardWidth, this.cardHeight);
			this.cardBackRects[i][1] = createRect(h + startX + this.cardWidth, w + startY, this.cardWidth, this.cardHeight);
		}

		// scale player card rectangles
		this.chipWidth = (int) (this.designChipWidth * scaleX);
		this.chipHeight = (int) (this.designChipHeight * scaleY);

		for (int i = 0; i < this.playerCardPositions.length; i++)
		{
			h = (int) (this.playerCardPositions[i][0] * scaleX);
			w = (int) (this.playerCardPositions[i][1] * scaleY);
			this.playerCardRects[i][0] = createRect(h + startX, w + startY, this.chipWidth, this.chipHeight);
			this.playerCardRects[i][1] = createRect(h + startX + this.chipWidth, w + startY, this.chipWidth, this.chipHeight);
		}
		
		// offset is the height a chip stack and its amount label need: one chip, 5 pixels and one
		// text line. Bottom seats (5-9) place their stack that far above their cards so it stays
		// on the table. Top seats place it just below their cards.
		int offset = (int) (this.chipSize + 5 + this.chipAmountPaint.getTextSize());
		for (int i = 0; i < this.cardBackRects.length; i++)
		{
			Rect cardRect = this.cardBackRects[i][0];			
			this.chipLabelPositions[i][0] = cardRect.left;
			this.chipLabelPositions[i][1] = (i < 5)
					? (cardRect.bottom + 1)
					: (cardRect.top - offset);
					
			// add a few pixels for some chips off the card rectangle
			if (i == 1 || i == 3 | i == 2)
			{
				// The middle seats of the top and bottom rows are moved further toward the table
				// center, by less in compact mode.
				this.chipLabelPositions[i][1] += this.compactMode ? 5 : 10;
			}
			else if (i == 6 || i == 8 | i == 7)
			{
				this.chipLabelPositions[i][1] -= this.compactMode ? 5 : 10;
			}
		}

		// scale the board cards
		this.boardCardWidth = (int) (this.designBoardCardWidth * scaleX);
		this.boardCardHeight = (int) (this.designBoardCardHeight * scaleY);
		
		// compute the rectangles for the 5 board cards
		h = startX + (int) (this.boardStartOffset[0] * scaleX);
		// Board cards are vertically centered on the table with a 2 pixel gap between them. x
		// starts at the scaled design offset.
		w = startY + (tableHeight - this.boardCardHeight) / 2;
		for (int i = 0; i < 5; i++)
		{
			this.boardCardRects[i] = createRect(h + (this.boardCardWidth + 2) * i, w, this.boardCardWidth, this.boardCardHeight);
		}
		
		// compute dealer chip rectangles
		for (int i = 0; i < this.dealerChipPositions.length; i++)
		{
			h = (int) (this.dealerChipPositions[i][0] * scaleX);
			w = (int) (this.dealerChipPositions[i][1] * scaleY);
			// The dealer chip size is a resource dimension and does not scale with the table. Only
			// its corner follows the design position.
			this.dealerChipRects[i] = createRect(h + startX, w + startY, this.dealerChipSize, this.dealerChipSize);
		}
		
		// compute the positions of the 10 pots:
		// pots 1 - 6 in two columns left of the first board card, pots 7 - 10 in a row above the board cards
		int gap = this.compactMode ? 1 : 10;
		// The first six pots form two columns left of board card 0. Each column is one pot wide,
		// which is three chips plus 8 pixels. The middle row is centered on the board card, and
		// the other rows sit one offset above and below it.
		this.potPositions[0] = new Point(
				this.boardCardRects[0].left - gap - (this.chipSize * 3 + 8),
				this.boardCardRects[0].centerY() - offset / 2 - offset);
		this.potPositions[1] = new Point(
				this.boardCardRects[0].left - gap - (this.chipSize * 3 + 8),
				this.boardCardRects[0].centerY() - offset / 2);
		this.potPositions[2] = new Point(
				this.boardCardRects[0].left - gap - (this.chipSize * 3 + 8),
				this.boardCardRects[0].centerY() - offset / 2 + offset);
		
		this.potPositions[3] = new Point(
				this.boardCardRects[0].left - gap - (this.chipSize * 3 + 8) * 2,
				this.boardCardRects[0].centerY() - offset / 2 - offset);
		this.potPositions[4] = new Point(
				this.boardCardRects[0].left - gap - (this.chipSize * 3 + 8) * 2,
				this.boardCardRects[0].centerY() - offset / 2);
		this.potPositions[5] = new Point(
				this.boardCardRects[0].left - gap - (this.chipSize * 3 + 8) * 2,
				this.boardCardRects[0].centerY() - offset / 2 + offset);
		
		// Pots 7 to 10 form a row one offset above the board cards, spaced three chips plus 10
		// pixels apart.
		this.potPositions[6] = new Point(
				this.boardCardRects[0].left, 
				this.boardCardRects[0].top - offset);
		this.potPositions[7] = new Point(
				this.boardCardRects[0].left + (this.chipSize * 3 + 10) * 1,
				this.boardCardRects[0].top - offset);
		this.potPositions[8] = new Point(
				this.boardCardRects[0].left + (this.chipSize * 3 + 10) * 2,
				this.boardCardRects[0].top - offset);
		this.potPositions[9] = new Point(
				this.boardCardRects[0].left + (this.chipSize * 3 + 10) * 3,
				this.boardCardRects[0].top - offset);
		
		// compute player positions starting from upper left position
		int playerWidth		= (int) ((0.2 * (maxSize - 4*20)));
		// player width is computed to have constant gaps of 20 pixels between the 5 players of a row
		int playerHeight	= (minSize - tableHeight)/2;
    	int playerSeatPadding = 0;
    	int bottom = tableRect.bottom;
		// Example: a 1280 wide view gives playerWidth 0.2 * 1200 = 240, seat lefts 0, 260, 520,
		// 780 and 1040, and the last seat ends exactly at 1280. A 720 high view gives playerHeight
		// 108. The corner seats 0, 4, 5 and 9 are shifted 20 pixels vertically toward the table.
		seatRects[0] = createRect(
			playerSeatPadding, playerHeight + playerSeatPadding - 20, playerWidth, playerHeight);
		seatRects[1] = createRect(20 + playerSeatPadding + 1 * (playerWidth), playerSeatPadding, playerWidth, playerHeight);
		seatRects[2] = createRect(40 + playerSeatPadding + 2 * (playerWidth), playerSeatPadding, playerWidth, playerHeight);
		seatRects[3] = createRect(60 + playerSeatPadding + 3 * (playerWidth), playerSeatPadding, playerWidth, playerHeight);
		seatRects[4] = createRect(80 + playerSeatPadding + 4 * (playerWidth), playerHeight + playerSeatPadding - 20, playerWidth, playerHeight);
		// started from bottom
		seatRects[5] = createRect(80 + playerSeatPadding + 4 * (playerWidth), bottom - playerHeight+20, playerWidth, playerHeight);
		// Bottom seats start at the table's bottom edge, so with the example sizes they fill the
		// remaining 108 pixels.
		seatRects[6] = createRect(60 + playerSeatPadding + 3 * (playerWidth), bottom, playerWidth, playerHeight);
		seatRects[7] = createRect(40 + playerSeatPadding + 2 * (playerWidth), bottom, playerWidth, playerHeight);
		seatRects[8] = createRect(20 + playerSeatPadding + 1 * (playerWidth), bottom, playerWidth, playerHeight);
		seatRects[9] = createRect(playerSeatPadding, bottom - playerHeight+20, playerWidth, playerHeight);
		
		// compute remaining coordinates inside the current player's rect		
		for (int i = 0; i < timerRects.length; i++)
		{
			if (compactMode) // compact variant with the balance rect below the avatar
			{
				// This assignment persists, so padding stays 10 for later layouts and for the rate
				// label in onDraw.
				padding = 10; 
				
				// compute balance/timer rect
				Rect rect = new Rect();
				chipsPaint.getTextBounds("0000000", 0, 7, rect);
			
				h = seatRects[i].left + padding;	// left = avatar left, all other rects with an offset
				// the balance rect size is stored in balanceWidth/balanceHeight
				int balanceWidth = rect.width();
				int balanceHeight = (int) (chipsPaint.getTextSize() + 10);
				int panelY = seatRects[i].bottom - balanceHeight - padding;
			
				this.balanceRects[i] = createRect(h, panelY, balanceWidth, balanceHeight);
			
				// compute avatar rect
				h = seatRects[i].top + padding;
				// The avatar is a square filling the height from the seat's top padding to 2
				// pixels above the balance rect.
				playerWidth = balanceRects[i].top - h - 2;
				this.avatarRects[i] = createRect(seatRects[i].left + padding + 2, h, playerWidth, playerWidth);
			
				// compute name anchor point
				this.nameAnchors[i] = new Point(
						avatarRects[i].right + 10,	
						(int) (avatarRects[i].top - this.namePaint.ascent())
						);
			
				// compute timer rect
				chipsPaint.getTextBounds("0:00", 0, 4, rect);
			
				int timerWidth = rect.width() + 20;
				h = seatRects[i].right - padding - timerWidth - 2;
				this.timerRects[i] = createRect(
						h, 
						balanceRects[i].top,	// align with first rect
						timerWidth, 
						balanceRects[i].height()
						);
			
				// compute crown rects
				h = (int) (namePaint.getTextSize());
				// Three crown squares, each the size of the name font, are right aligned inside
				// the seat padding.
				int crownX = seatRects[i].right - 3 * h - padding;
				int crownY = seatRects[i].top + padding;
				for (int j = 0; j < 3; j++)
				{
					this.crownRects[i][j] = createRect(
							crownX + j * h,
							crownY,
							h, h);
				}
			}
			else // default variant with square avatar rect
			{
				// compute avatar rect
				h = seatRects[i].left + padding;
				w = seatRects[i].top + padding;
				// The avatar is a square as tall as the seat minus top and bottom padding. With
				// playerHeight 108 and padding 15, it is 78 pixels.
				playerWidth = seatRects[i].bottom - w - padding;
				avatarRects[i] = createRect(h, w, playerWidth, playerWidth);
				
				// compute name anchor point
				nameAnchors[i] = new Point(
						avatarRects[i].right + 10,	
						(int) (avatarRects[i].top - namePaint.ascent())
						);
		
				// compute balance rect
				Rect rect = new Rect();
				// The balance width is that of seven zeros in the chips font, and its height is
				// the font size plus 10.
				chipsPaint.getTextBounds("0000000", 0, 7, rect);
				
				h = avatarRects[i].right + 5;				// right of the avatar
				int width = rect.width();					// width
				w = (int) (chipsPaint.getTextSize() + 10);	// height
				int panelY = avatarRects[i].bottom - w;		// aligned with the avatar bottom
				balanceRects[i] = createRect(h, panelY, width, w);
				
				// compute timer rect
				chipsPaint.getTextBounds("0:00", 0, 4, rect);
			
				// The timer width is the width of "0:00" plus 30 pixels.
				int timerWidth = rect.width() + 30;
				h = seatRects[i].right - padding - timerWidth;
				timerRects[i] = createRect(
						h, panelY, 
						timerWidth, w);				
		
				// compute crown rects
				h = (int) (namePaint.getTextSize());
				int crownX = seatRects[i].right - 3 * h - padding;
				int crownY = seatRects[i].top + padding;
				for (int j = 0; j < 3; j++)
				{
					this.crownRects[i][j] = createRect(
							crownX + j * h,
							crownY,
							h, h);
				}
			}
		}
	}
	
	// =============== //
	// Drawing methods //
	// =============== //

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (this.game != null)
		{			
			// draw logo or no-logo table variant
			int bgrdNumber = this.game.isTableReady ? 0 : 2;
			// Index 0 is a ready table, 1 a ready price table, 2 a table that is not ready and 3 a
			// price table that is not ready. This must match the load order in the constructor.
			if (this.game.isPriceTable) bgrdNumber++;	// use bitmaps #1 or #3
			
			canvas.drawBitmap(tableBackgrounds[bgrdNumber], null, tableRect, null);
			
			// board cards
			for (int i = 0; i < game.boardCards.size(); i++)
			{
				// boardCardRects has five entries, so boardCards may hold at most five cards.
				canvas.drawBitmap(
						CardImages.loadCardBitmap(game.boardCards.elementAt(i), this), 
						null, 
						this.boardCardRects[i], null
					);
			}
			
			// the pot label is drawn left aligned below the first board card
			if (this.game.potLabel.length() > 0 && this.game.autoCheck)
			{
				canvas.drawText(
						this.game.potLabel, 
						this.boardCardRects[0].left,
						this.boardCardRects[0].bottom + this.rankingPaint.getTextSize(),
						this.rankingPaint
					);
			}
			
			// draw player cards
			for (PlayerSeat player : this.game.players)
			{
				int seatMapped;
				
				// A table with six players maps through seatRotation, any other count through
				// playerSeatOrder. player.stake indexes that table, and the result must be 0-9
				// because it indexes every per-seat rect array.
				if (game.playersPerTable == 6)
				{
					seatMapped = this.game.seatRotation[player.stake];
				}
				else seatMapped = this.game.playerSeatOrder[player.stake];
				
				// dealer button (center references the upper left corner)
				if (player.isDealer)
				{
					canvas.drawBitmap(
							this.dealerBitmap, 
							null,
							this.dealerChipRects[seatMapped], null);
				}
				
				// layout variant due to the overlapping chip lables and player cards
				// if there is a complete ranking, this is displayed instead of the current bet
				int bet = 0;
				// A ranking (rank > 0) takes precedence over the current bet. With neither, bet
				// stays 0 and no stack is drawn.
				if (player.rank > 0)
				{
					bet = player.rank;
				}
				else if (player.currentBet > 0) bet = player.currentBet;
				
				// draw card(s) if the respective seat is in the game only
				// and draw the current monetary bet
				if (player.holeCards.size() > 0)
				{
					// Non-empty holeCards must hold at least two cards, since elements 0 and 1 are
					// read. Bets appear only for seats showing face-up cards or all-in card backs.
					Rect[] playerCard = this.playerCardRects[seatMapped];
					
					canvas.drawBitmap(
							CardImages.loadCardBitmap(player.holeCards.elementAt(0), this),
							null, 
							playerCard[0], null
						);
					canvas.drawBitmap(
							CardImages.loadCardBitmap(player.holeCards.elementAt(1), this),
							null, 
							playerCard[1], null
						);
					
					// draw the current amount bet next to the player's cards
					if (bet > 0)
					{
						this.drawChipStack(
								canvas,
								this.chipLabelPositions[seatMapped][0],
								this.chipLabelPositions[seatMapped][1],
								bet
							);
					}
				}
				else if (player.allIn)
				{
					// draw the card backs of this seat
					Rect[] cardBack = this.cardBackRects[seatMapped];
					
					for (int i = 0; i < 2; i++)
					{
						canvas.drawBitmap(
								this.cardBackBitmap, 
								null, 
								cardBack[i], 
								null
							);
					}
					
					if (bet > 0)
					{
						this.drawChipStack(
								canvas,
								this.chipLabelPositions[seatMapped][0],
								this.chipLabelPositions[seatMapped][1],
								bet
							);
					}
				}
				
			}

			int[] pots = this.game.potAmounts;
			// j counts only non-empty pots, so positions are filled without gaps. Non-empty pots
			// beyond the tenth are counted but not drawn.
			for (int i = 0, j = 0; i < pots.length; i++)
			{
				if (pots[i] > 0)
				{
					if (j < this.potPositions.length)
					{
						this.drawChipStack(
								canvas,
								this.potPositions[j].x,
								this.potPositions[j].y,
								pots[i]
							);
					}
					j++;
				}
			}
											
			// draw player seats
			int[] seatMapped = (this.game.playersPerTable == 6) 
					? this.game.seatRotation
					: this.game.playerSeatOrder;			
			
			// while sitting out, the seated players are displayed
			Vector<PlayerSeat> players = this.game.isSittingOut
					? this.game.seatedPlayers
					: this.game.players;
					
			// One timestamp serves all seats, so every countdown in a frame is compared with the
			// same instant.
			long now = System.currentTimeMillis();
			for (PlayerSeat player : players)
			{
				// logical player position
				int pos = seatMapped[player.stake];
				
				// player rect
				Rect rect = seatRects[pos];
				Point nameAnchor = nameAnchors[pos];
				
				// draw panel
				playerPanel.setBounds(rect);
				// The panel is drawn first so that all seat content lies on top of it.
				playerPanel.draw(canvas);
				
				// player displays one of the four following views:
				// - a large action text
				// - a message text, wrapped into lines
				// - the player name and the rating crowns while sitting out
				// - the player name, avatar, credits, last action and timer
				
				// Variant 1: large action text while it is active
				if (player.chips - now > 0)
				{
					// player.chips is compared with the wall clock in milliseconds, so here it
					// holds the time until which the large action text stays visible. After that
					// time the panel falls through to the other variants.
					int textResourceId = player.actionLabelRes();				
					if (textResourceId > 0)
					{
						canvas.drawText(	
								this.getContext().getString(textResourceId),
		                        rect.centerX(),
		                        rect.centerY() - this.actionPaint.ascent() / 2,
		                        this.actionPaint
							);
					}
				}
				else // Variant 2: message text in the rectangle while it is active
				{
					// The message text follows the same timing rule, with startChips as its end
					// time.
					if (player.startChips - now > 0)
					{
						// if not set already, extract message lines based on the
						// view's width (one time only)
						if (player.actionHistory.size() == 0)
						{
							// Lines are wrapped once and cached in actionHistory. A non-empty
							// history is drawn as it is, so it must be empty before a new message
							// can be wrapped. The width of seat 0 works for every seat because all
							// seat rects share one width.
							int width = this.seatRects[0].width();
							
							// aggregate the message text
							String remaining = player.actionText.trim();
							while (remaining.length() > 0)
							{
								String textLine = "";
								
								// Characters are added one at a time while the measured line stays
								// narrower than the panel, so a line never reaches the full width.
								while (remaining.length() > 0 
									&& this.messagePaint.measureText(textLine + remaining.substring(0, 1)) < width)
								{
									textLine = textLine + remaining.substring(0, 1);
									remaining = remaining.substring(1);																
								}
								
								// if the line does not end at a space, the last word
								// is moved to the next line
								boolean lastSpace = textLine.indexOf(" ") == (textLine.length() - 1);
								// lastSpace and firstSpace detect a break that already falls on a
								// word boundary. Only otherwise is the partial last word moved
								// back to remaining. A space at index 0 does not count, so such a
								// line is split inside the word.
								boolean firstSpace = remaining.indexOf(" ") == 0;
								int space = textLine.lastIndexOf(" ");
								if (!lastSpace && !firstSpace && space > 0 && remaining.length() > 0)
								{
									remaining = textLine.substring(space + 1) + remaining;
									textLine = textLine.substring(0, space); 
								}
								else remaining = remaining.trim();
								textLine = textLine.trim();
								player.actionHistory.add(textLine);
							}
						}
						
						// display the extracted lines of text
						int top = this.messageFontSize;
						int h = this.messageFontSize / 2;
						// This centers the block. Each extra line moves the first baseline up by
						// half a font size, and lines are one font size apart. Example: font size
						// 20 and three lines put the baselines at startY, startY+20 and startY+40,
						// with startY 20 above the single-line position.
						int startY = rect.centerY() - (int) this.messagePaint.ascent() / 2
								- h * (player.actionHistory.size() - 1);
						
						for (int i = 0; i < player.actionHistory.size(); i++)
						{
							String line = player.actionHistory.elementAt(i);
							// At most three lines are drawn. Further lines stay in actionHistory
							// but are not shown.
							if (i <= 2)
							{
								canvas.drawText(line,
		                        rect.centerX() - this.messagePaint.measureText(line) / 2f,
		                        top * i + startY,
		                        this.messagePaint);
							}
							else
							{
								new StringBuilder("drawPlayer: skipped message: (").append(line).append(")");
								break;
							}
						}
					}
					else if (this.game.isSittingOut && player.seat != DataManager.getInstance().ownUserId)
					{
						// Variant 3: sitting out, check if player rating is possible (display crown icons)
						// for all users except the real user, who may see his current status...
						User profile = player.profile;
						
						// player name is displayed on the anchor, but with the valid credits color here
						this.namePaint.setColor(profile != null ? profile.getTextColor() : Color.WHITE);								
						// namePaint is shared by all seats, so the color set just above is what
						// this draw uses and carries over until the next setColor.
						canvas.drawText(
								player.playerName,
		                        nameAnchor.x,
		                        nameAnchor.y,
		                        this.namePaint);
						
						// crowns for a positive or negative rating
						if (profile != null && profile.rating > 0)
						{
							// positive rating: one crown
							canvas.drawBitmap(
									crownBitmap,
									null, 
									this.crownRects[pos][0], null
								);
						}
						else if (profile != null && profile.rating < 0) // negative rating: three red crowns
						{
							for (int i = 0; i < 3; i++)
							{
								canvas.drawBitmap(
									crownRedBitmap,
									null, 
									this.crownRects[pos][i], null
								);
							}
						}
						
						// the rate label is displayed centered at the bottom of the panel
						canvas.drawText(
								this.getContext().getString(R.string.holdem_rate),
								rect.centerX(), 
								rect.bottom - padding - this.rankPaint.descent(), 
								this.rankPaint);
					}
					else // Variant 4: Player name and credits, optionally avatar
					{
						User profile = player.profile;
						
						// Without a profile or image, the avatar and its outline are skipped. The
						// name and credits are still drawn.
						if (profile != null && profile.firstImage != null)
						{
							// draw player avatar
							canvas.drawBitmap(profile.firstImage, null, avatarRects[pos], null);
							canvas.drawRect(avatarRects[pos], this.strokePaint);
						}
						
						// player name
						this.namePaint.setColor(profile != null ? profile.getTextColor() : Color.WHITE);								
						canvas.drawText(
								player.playerName,
		                        nameAnchor.x,
		                        nameAnchor.y,
		                        this.namePaint);
						
						// credits panel and their amount
						this.creditsPanel.setBounds(this.balanceRects[pos]);
						this.creditsPanel.draw(canvas);						
						
						// chipsPaint is right aligned, so the amount ends 10 pixels inside the
						// balance panel, which was sized for seven digits.
						canvas.drawText(
								"" + player.buyIn,
								this.balanceRects[pos].right - 10,
		                        this.balanceRects[pos].bottom - 7,	// bottom
		                        this.chipsPaint);
						
						// display the last action text, if any
						String actionKey = "";
						int textResourceId = player.actionLabelRes();
						if (textResourceId > 0) actionKey = this.getContext().getString(textResourceId);						
						// This text is right aligned at the timer's right edge and drawn before
						// the timer bitmap, so a running timer covers it.
						canvas.drawText(
								actionKey,
		                        this.timerRects[pos].right,
		                        this.balanceRects[pos].bottom - this.lastActionPaint.descent(),
		                        this.lastActionPaint);
						
						
						// display timer?
						int timerValue = (int) ((player.totalWinnings - now) / 1000);
						// totalWinnings is used as a deadline in milliseconds. The integer
						// division truncates, so 1999 ms left shows 1, and less than 1000 ms hides
						// the timer.
						if (timerValue > 0)
						{
							// 14 seconds or more shows green, 7 to 13 yellow, and 1 to 6 red. The
							// index follows the order in which timerBitmaps was filled in the
							// constructor.
							int resourceIndex = timerValue > 13 ? 0 : (timerValue > 6 ? 1 : 2);
							canvas.drawBitmap(timerBitmaps[resourceIndex], null, timerRects[pos], null);
							
							canvas.drawText(
									String.valueOf(timerValue),
									this.timerRects[pos].right - 10,
			                        this.balanceRects[pos].bottom - 7,
			                        this.countdownPaint);							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws the chips for the given amount in stacks and the amount below them.
	 */
	private void drawChipStack(
			Canvas	canvas, 
			int		left, 
			int		startTop, 
			int		totalAmount)
	{
		int top = startTop + 5;					// start of the stack's top chip
		int startX = left; 						// start of the next chip row
		int remaining = totalAmount;			// amount from which the next chip stack is extracted
		// This is a greedy split over descending denominations. chipValues and chipBitmaps share
		// indexes, so both must keep the same order. The pairs (5000, 1000), (500, 100) and (50,
		// 10) share a column, and a pair that drew nothing takes no column. Example: 1760 draws
		// one 1000 in the first column, one 500 and two 100 in the second, and one 50 and one 10
		// in the third. Remainders below 10 get no chip but are still part of the printed amount.
		for (int i = 0, connected = 0; i < this.chipValues.length; i++)
		{
			int numberOfChips = remaining / this.chipValues[i];
			if (numberOfChips > 0)
			{
				// compute the drawing rectangle given the current positions in 
				// pixel and rectangle dimensions!
				this.chipDrawRect.left		= startX;
				this.chipDrawRect.top		= top;
				this.chipDrawRect.right		= startX + this.chipSize;
				this.chipDrawRect.bottom	= top + this.chipSize;
				
				for (int j = 0; j < numberOfChips; j++) 
				{
					canvas.drawBitmap
					(
							this.chipBitmaps[i],
							null, this.chipDrawRect,
							null
						);
					// Each further chip of the same value starts one pixel higher while the bottom
					// stays put, which gives the stacked look.
					top--;  // slightly overlapping the chip above
					this.chipDrawRect.top = top;
				}
				
				remaining %= this.chipValues[i];
				connected = 1;
			}
			
			// after every two chip values, continue in the next column
			// if chips were drawn in the current one
			if (i % 2 == 1)
			{
				if (connected == 1)
				{
					startX += this.chipSize + 2;
					// A new column restarts at the original top.
					top = startTop + 5;
				}
				connected = 0;
			}
		}
		
		// finally, draw the chip amount below the chips stack
		if (totalAmount > 0)
		{
			// The label baseline sits one ascent below the bottom of the first chip, so the text
			// starts right under the stack however high the stack grew. An amount of 0 draws
			// nothing at all.
			float textY = startTop + 5 + this.chipSize - this.chipAmountPaint.ascent();
			canvas.drawText(
					String.valueOf(totalAmount), 
					left, textY, 
					this.chipAmountPaint
				);
		}
	}
	
	// =========================== //
	// Helper methods for drawing  //
	// =========================== //

	private static Rect createRect(
			int x, 
			int y, 
			int width, 
			int height)
	{
		return new Rect(x, y, x+width, y+height);
	}
	
	// ==================== //
	// React on user input  //
	// ==================== //

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// game is read here without a check, so it must be set before touch events reach the view.
		boolean sittingOut = this.game.isSittingOut;
		
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		
		// Only ACTION_DOWN inside a seat returns true. Returning false for a down event means the
		// view gets no further events of that gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{			
			// The same player list and seat mapping as in onDraw are used, so touches hit the
			// panels drawn there.
			Vector<PlayerSeat> players = sittingOut
					? this.game.seatedPlayers
					: this.game.players;
					
			int[] seatMapped = (this.game.playersPerTable == 6) 
					? this.game.seatRotation
					: this.game.playerSeatOrder;
			
			for (PlayerSeat player : players)
			{
				int pos = seatMapped[player.stake];
				if (seatRects[pos].contains(eventX, eventY))
				{
					new StringBuilder("onTouch: DOWN, player is ").append(player.playerName);
					
					// opens the player rating or displays the player profile menu
					if (sittingOut && player.seat != DataManager.getInstance().ownUserId) 
					{
						// While sitting out, touching another player's panel opens the rating
						// screen with the player's name as the "username" extra. In all other
						// cases, including the own seat, showVK is called.
						Intent intent = new Intent(this.game.tableActivity, HoldemRatePlayerActivity.class);
						intent.putExtra("username", player.playerName);
						this.game.tableActivity.startActivity(intent);
					}
					else 
					{
						this.game.showVK(player);
					}
					
					return true;
				}
			}
		}
		
		return false;
	}
}
