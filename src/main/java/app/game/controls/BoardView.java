/*
 * Builds the pool table's screen geometry and bitmaps from the display size, the pocket-size
 * setting and the game mode, and publishes most results as statics for the physics, aiming and
 * analysis code. The constructor picks a scale, derives the rail, frame and playfield measures and
 * the ball-size constants, and lays out the rack spots and the frame outline. It then decodes,
 * flips and composes the rail, corner, pocket and label bitmaps, and draws the labels into the
 * board image. refreshLayout then sizes the pockets and builds the jaws, rail ends, cushion
 * segments, pocket objects and aim targets. It does this on its first call and afterwards only
 * when the time scale or the variant flag changes. The drawing methods place tiles at the outline
 * points, and the placement checks test a ball's top-left corner against the playfield.
 */
package app.game.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.billiard.AimTarget;
import app.billiard.Interval;
import app.billiard.ShotEvaluation;
import app.billiard.ShotSearch;
import app.billiards.ball.Ball;
import app.billiards.ball.Pocket;
import app.billiards.ball.CollisionFinder;
import app.billiards.ball.CollisionResult;
import app.billiards.ball.LineCushion;
import app.billiards.ball.PointCushion;
import graphics.BitmapUtils;
import analysis.Analyzer;
import R.GameView;

import java.util.ArrayList;

/**
 * Computes the table geometry once, on construction, into static fields that Ball, Pocket,
 * ShotSearch, Analyzer, CollisionFinder and ShotEvaluation read. The constructor and then
 * refreshLayout must run before those are used, and a second instance overwrites the statics of
 * the first.
 */
public final class BoardView {

	/**
	 * Owner view; supplies resources, the ball list, the drag state and the background colour.
	 */
	public final GameView game;
	/**
	 * Result of computeScale. Multiplied by DisplayUtils.unitScale, it gives the pixel unit behind
	 * inset, gap, margin and panelWidth.
	 */
	public final double scale;
	/**
	 * The four middle-pocket jaw points, built once by refreshLayout. Null until then, which is
	 * what makes that build run.
	 */
	public double[][] middlePocketJaws;
	/**
	 * Six pocket centres indexed by pocket id: 0 top-left, 1 top middle, 2 top-right, 3
	 * bottom-right, 4 bottom middle, 5 bottom-left. Rebuilt on every effective refreshLayout
	 * because slotOffset depends on timeScale.
	 */
	public double[][] slotCenters;
	/**
	 * The eight points where the rails stop at the corner pockets, two per corner, built once.
	 */
	public double[][] tickPoints;
	/**
	 * Playfield size plus thinInset on each side. This is the size of the board bitmap and of
	 * bounds.
	 */
	public final double totalWidth;
	public final double totalHeight;
	/**
	 * Screen rectangle of the board image, starting at outlinePoints[0]. drawBackground tints its
	 * left part.
	 */
	public final RectF bounds;
	public final Bitmap boardBitmap;
	/**
	 * Thirteen entries aligned with outlinePoints. Index 0 is never set, and drawTiles never reads
	 * it.
	 */
	public final Bitmap tileBitmaps[];
	/**
	 * Six label images aligned with indicatorPositions: 0 and 1 for the sides, 2 and 3 for the
	 * top, 4 and 5 for the bottom.
	 */
	public final Bitmap labelBitmaps[];
	/**
	 * PointCushions at the four middle jaws and the eight ticks, in that order.
	 */
	public ArrayList markers;
	/**
	 * LineCushions for the six rails and the pocket walls, built once.
	 */
	public ArrayList edges;
	/**
	 * edges followed by markers, 24 segments and 12 points in all.
	 */
	public ArrayList allSegments;
	public ArrayList pockets;
	/**
	 * The same Pocket objects as pockets, less the two middle ones (ids 1 and 4).
	 */
	public ArrayList filteredSlots;
	/**
	 * pickTarget compares a ball's ballList with this to choose between selectedHits and
	 * normalHits.
	 */
	public ArrayList targetKey;
	/**
	 * Twelve aim targets. Indices 0 to 5 aim at the pocket centres in pocket-id order; 6 to 11 aim
	 * at points on the playfield edge.
	 */
	public static volatile AimTarget hitAreas[];
	/**
	 * Sixteen ball spots. Index 0 is the cue spot, 1 is the rack apex, and 2 to 15 fill rows of 2,
	 * 3, 4 and 5 balls.
	 */
	public static volatile double dotPositions[][];
	/**
	 * Thirteen frame points. Index 0 is the board image's top-left corner. Indices 1 to 12 are
	 * tile origins going clockwise from the top-left corner: corner, rail, middle pocket, rail,
	 * corner, side rail and so on round the table.
	 */
	public static double outlinePoints[][];
	public static double indicatorPositions[][];
	public static double originX;
	public static double originY;
	public static double topPocketLeftJaw[];
	public static double topPocketCenter[];
	public static double topPocketRightJaw[];
	public static double bottomPocketCenter[];
	public static double bottomPocketLeftJaw[];
	public static double bottomPocketRightJaw[];
	/**
	 * Rail width: the distance from the canvas origin to the playfield edge, 45 units.
	 */
	public static double inset;
	/**
	 * Corner tile size, inset plus gap.
	 */
	public static double frame;
	public static double gap;
	public static double margin;
	/**
	 * Width of the middle-pocket panel, 65 units or 68.25 when pocketSize is not 30.
	 */
	public static double panelWidth;
	/**
	 * Outline border around the playfield, 30% of inset.
	 */
	public static double thinInset;
	/**
	 * Thickness of the label strips, 20% of inset.
	 */
	public static double smallInset;
	public static double leftTopTick[];
	public static double topLeftTick[];
	public static double rightTopTick[];
	public static double topRightTick[];
	public static double bottomRightTick[];
	public static double rightBottomTick[];
	public static double bottomLeftTick[];
	public static double leftBottomTick[];
	public static volatile double boardLeft;
	public static volatile double boardRight;
	public static volatile double boardTop;
	public static volatile double boardBottom;
	public static volatile double innerWidth;
	public static volatile double innerHeight;
	public static volatile double centerX;
	public static volatile double centerY;
	public static double canvasWidth;
	public static double canvasHeight;
	public static volatile double topRailLength;
	public static volatile double sideRailLength;
	/**
	 * x of the quarter line. isValidDrop and drawBackground use it to bound the break zone.
	 */
	public static volatile double leftZoneRight;
	public static volatile double aspectRatio;
	public static double iconWidth;
	public static double iconHeight;
	public static double iconSize;
	/**
	 * Canvas width over the middle-pocket mouth width, times 0.06.
	 */
	public static double centerThreat;
	public static volatile double diagonalSquared;
	/**
	 * Tile slots drawn first (rails and side rails) and then (corners and pockets) by drawTiles.
	 */
	public final int[] evenSlots = {2, 4, 6, 8, 10, 12};
	public final int[] oddSlots = {1, 3, 5, 7, 9, 11};
	/**
	 * Strip from one pixel inside the canvas's right edge to one pixel past the screen's width,
	 * covering the full screen height.
	 */
	public static final RectF tempRect = new RectF();
	public static final int highlightColor;
	public final ArrayList hitList = new ArrayList();
	public final ArrayList selectedHits = new ArrayList();
	public final ArrayList normalHits = new ArrayList();
	public static float leftPadding;
	/**
	 * True until the first refreshLayout finishes, so that call always builds the layout.
	 */
	public boolean needsLayout = true;

	static {
		Color.rgb(74, 105, 41);
		// Translucent white at alpha 20 of 255, laid over the break zone in drawBackground.
		highlightColor = Color.argb(20, 255, 255, 255);
	}

	/**
	 * Work runs top to bottom: scale and units, canvas size, ball constants, playfield bounds,
	 * rack and outline points, then bitmaps. Later steps read statics set by earlier ones. Example
	 * with scale 1 and unitScale 2: inset 90, gap 60, margin 16, frame 150, and panelWidth 130
	 * when pocketSize is 30.
	 */
	public BoardView(GameView game) {
		this.game = game;
		this.scale = computeScale();
		double unit = this.scale * DisplayUtils.unitScale;
		inset = 45.0D * unit;
		gap = 30.0D * unit;
		margin = 8.0D * unit;
		double comboFactor = PoolUtils.pocketSize == 30 ? 1.0D : 1.05D;
		panelWidth = comboFactor * 65.0D * unit;
		frame = inset + gap;
		// Full-screen layout: the canvas spans the long side minus padding. topRailLength is the rail
		// length between a corner and the middle panel, and sideRailLength is the side rail length
		// between corners.
		if (PoolUtils.fullscreen) {
			// Must come before canvasWidth, which subtracts this padding from the long side.
			float padding = leftPadding = computeLeftPadding();
			originX = 0.0D;
			originY = 0.0D;
			canvasWidth = DisplayUtils.screenMaxSide - originX - padding;
			// Example: a long side of 1920, no padding, frame 150 and panel 130 give (1920 - 300 -
			// 130) / 2 = 745 per top rail.
			topRailLength = (canvasWidth - frame * 2.0D - panelWidth) / 2.0D;
			canvasHeight = DisplayUtils.screenMinSide;
			sideRailLength = canvasHeight - frame * 2.0D;
		} else {
			double unitScale = DisplayUtils.unitScale;
			// The windowed table is inset from the screen offset by a 21-unit border.
			double border = 21.0D * unitScale;
			originX = border + DisplayUtils.screenSizeInfo.offsetX;
			originY = border + DisplayUtils.screenSizeInfo.offsetY;
			double panelFactor = PoolUtils.pocketSize == 30 ? 1.0D : 1.05D;
			// layout in reference units, scaled to the screen below
			double baseTopRailLength = (640.3875D - (panelFactor * 65.0D + 150.0D) * scale) / 2.0D;
			double frameSpan = scale * 150.0D;
			double baseSideRailLength = 381.85D - frameSpan;
			double baseWidth = panelFactor * 65.0D * scale + (baseTopRailLength * 2.0D + frameSpan);
			double baseHeight = scale * 150.0D + baseSideRailLength;
			topRailLength = baseTopRailLength * unitScale;
			sideRailLength = baseSideRailLength * unitScale;
			canvasWidth = baseWidth * unitScale;
			canvasHeight = baseHeight * unitScale;
		}
		// Ninety percent of the middle-pocket mouth width, which refreshLayout computes the same
		// way. With panelWidth 130: 31 * 2 * 0.9 = 55.8.
		double maxBallSize = panelWidth * 0.23846153846153847D * 0.9D * 2.0D;
		// BALL_DIAMETER is the ball diameter (RADIUS is half of it). It is capped by both the
		// table height and the pocket mouth, and every Ball, ShotSearch and Analyzer constant
		// below scales from it, so these statics must be set before any ball is built.
		Ball.BALL_DIAMETER = Math.min(canvasHeight / 20.0D, maxBallSize);
		Ball.BALL_RADIUS = Ball.BALL_DIAMETER / 2.0D;
		Ball.RADIUS_SQ = Ball.BALL_RADIUS * Ball.BALL_RADIUS;
		Ball.TABLE_SCALE = Ball.BALL_RADIUS / DisplayUtils.sqrt2;
		Ball.SPIN_FACTOR = Ball.BALL_RADIUS * 1.2D;
		Ball.SPIN_LIMIT = Ball.BALL_RADIUS * 1.5D;
		Ball.ANIM_SPEED = Ball.BALL_DIAMETER * 0.999D;
		Ball.SPEED_CAP = Ball.BALL_DIAMETER * 1.001D;
		Ball.CONTACT_DIST_SQ = Ball.BALL_DIAMETER * Ball.BALL_DIAMETER;
		// The back-off distance is 0.3 of a diameter; minDistSquared holds its square so callers
		// can compare squared distances.
		ShotSearch.backOffset = Ball.BALL_DIAMETER * 0.3D;
		double backOffset = ShotSearch.backOffset;
		ShotSearch.minDistSquared = backOffset * backOffset;
		// Example: a canvas height of 1080 gives an offset of 2.25. DRAG_COEFF is then 6.75
		// squared, 45.5625, and STOP_SPEED is 13.66875.
		Ball.SHADOW_OFFSET = canvasHeight / 480.0D;
		double shadowSpan = Ball.SHADOW_OFFSET * 3.0D;
		Ball.DRAG_COEFF = shadowSpan * shadowSpan;
		Ball.STOP_SPEED = Ball.DRAG_COEFF * 0.3D;
		Analyzer.minGap = Ball.BALL_RADIUS * 0.01D;
		// holeSlack is half a radius and holeRange is twice that, one full radius.
		Analyzer.holeRange = (Analyzer.holeSlack = Ball.BALL_RADIUS * 0.5D) * 2.0D;
		innerWidth = canvasWidth - inset * 2.0D;
		innerHeight = canvasHeight - inset * 2.0D;
		aspectRatio = innerWidth / innerHeight;
		centerX = innerWidth * 0.5D + originX + inset;
		centerY = innerHeight * 0.5D + originY + inset;
		boardLeft = originX + inset;
		boardRight = boardLeft + innerWidth;
		boardTop = originY + inset;
		boardBottom = boardTop + innerHeight;
		// Marks the quarter line of the playfield. The cue spot and the break zone are measured
		// from it.
		leftZoneRight = innerWidth * 0.25D + boardLeft;
		diagonalSquared = innerHeight * innerHeight + innerWidth * innerWidth;
		float screenHeight = (float) DisplayUtils.screenMinSide;
		float screenWidth = (float) DisplayUtils.screenMaxSide;
		// Reads originX and canvasWidth, so it must follow the layout branch above.
		tempRect.set((float) (originX + canvasWidth - 1.0D), 0.0F, screenWidth + 1.0F, screenHeight);
		// Spots are top-left corners of a ball's box. dotY is the midline minus a radius, which
		// centres a ball on the long axis. The cue spot sits one diameter left of the quarter
		// line.
		double dotX = leftZoneRight - Ball.BALL_DIAMETER;
		double rackX = innerWidth * 0.75D + boardLeft - Ball.BALL_RADIUS - Ball.BALL_DIAMETER;
		double dotY = innerHeight / 2.0D + boardTop - Ball.BALL_RADIUS;
		// Centre spacing is a diameter plus a small gap (the same canvasHeight / 480 as
		// SHADOW_OFFSET), so racked balls do not start touching.
		double rowSpacing = Ball.BALL_DIAMETER + canvasHeight / 480.0D;
		// The angle is 30 degrees. A step of (cos 30, sin 30) times the spacing reaches the next
		// column at exactly the spacing, and balls within a column sit 2 * stepY = spacing apart.
		double stepX = Math.cos(0.5235987755982988D) * rowSpacing;
		double stepY = Math.sin(0.5235987755982988D) * rowSpacing;
		double column1X = stepX * 1.0D + rackX;
		double offsetY1 = stepY * 1.0D;
		double column2X = stepX * 2.0D + rackX;
		double offsetY2 = stepY * 2.0D;
		double column3X = stepX * 3.0D + rackX;
		double offsetY3 = 3.0D * stepY;
		double column4X = stepX * 4.0D + rackX;
		double offsetY4 = stepY * 4.0D;
		dotPositions = new double[][] {
				{dotX, dotY},
				{rackX, dotY},
				{column1X, dotY + offsetY1},
				{column1X, dotY - offsetY1},
				{column2X, dotY + offsetY2},
				{column2X, dotY},
				{column2X, dotY - offsetY2},
				{column3X, dotY + offsetY3},
				{column3X, dotY + offsetY1},
				{column3X, dotY - offsetY1},
				{column3X, dotY - offsetY3},
				{column4X, dotY + offsetY4},
				{column4X, dotY + offsetY2},
				{column4X, dotY},
				{column4X, dotY - offsetY2},
				{column4X, dotY - offsetY4}
		};
		thinInset = inset * 0.3D;
		double outlineX = inset + originX - thinInset;
		double cornerX = frame + originX;
		double panelLeftX = topRailLength + cornerX;
		double panelRightX = panelWidth + panelLeftX;
		double farPanelX = panelRightX + topRailLength;
		double farEdgeX = farPanelX + gap;
		double outlineY = originY + inset - thinInset;
		double frameTopY = originY + frame;
		double frameBottomY = frameTopY + sideRailLength;
		double farEdgeY = frameBottomY + gap;
		// Points 1 to 12 are where drawTiles places tileBitmaps[i]. Point 0 is the playfield
		// corner moved out by thinInset and is where the board image goes.
		outlinePoints = new double[][] {
			{outlineX, outlineY}, {originX, originY},
			{cornerX, originY},
			{panelLeftX, originY - inset * 0.009999990463256836D * 1.0D}, {panelRightX, originY},
			{farPanelX, originY}, {farEdgeX, frameTopY},
			{farPanelX, frameBottomY}, {panelRightX, farEdgeY},
			{panelLeftX, farEdgeY - 0.009999990463256836D * inset * 0.0D}, {cornerX, farEdgeY},
			{originX, frameBottomY},
			{originX, frameTopY}
		};
		smallInset = inset * 0.20000000298023224D;
		iconSize = panelWidth * 0.3192307651042938D;
		// Icon sizes are 88 by 101 in frame/300 units. Example: frame 150 gives 0.5, so 44 by
		// 50.5.
		double frameUnit = frame / 300.0D;
		iconWidth = 88.0D * frameUnit;
		iconHeight = frameUnit * 101.0D;
		double labelRightX = outlinePoints[4][0] - iconSize;
		double labelLeftX = outlinePoints[2][0] - iconHeight;
		double labelShift = smallInset - iconWidth;
		// Side labels sit beside the rails near the top corners. Top and bottom labels sit left of
		// the middle pocket and left of the far corner; labelShift and the 0.5 terms nudge them
		// against the rail edge.
		indicatorPositions = new double[][] {
				{boardLeft + labelShift - 0.5D, boardTop + gap - iconHeight},
				{boardRight - smallInset + 0.5D, boardTop + gap - iconHeight},
				{labelLeftX, boardTop + labelShift - 0.5D},
				{labelRightX, boardTop + labelShift - 0.5D},
				{labelLeftX, boardBottom - smallInset + 0.5D},
				{labelRightX, boardBottom - smallInset + 0.5D}
		};
		double outlineSpan = thinInset * 2.0D;
		totalWidth = innerWidth + outlineSpan;
		totalHeight = innerHeight + outlineSpan;
		// The bounds start at the outline's top-left point, so the rectangle matches where
		// drawBackground draws the board.
		float boundsLeft = (float) outlinePoints[0][0];
		float boundsTop = (float) outlinePoints[0][1];
		bounds = new RectF(boundsLeft, boundsTop,
				(float) (boundsLeft + totalWidth),
				(float) (boundsTop + totalHeight));
		Resources resources = game.getResources();
		BitmapUtils.decodeBounds(resources, 2131099653);
		double boardWidth = totalWidth;
		double boardHeight = totalHeight;
		Bitmap board;
		// Three sources: a full-screen image; on large screens a half-size image joined with
		// itself by stackBitmaps and drawn twice side by side; otherwise one image scaled to the
		// board.
		if (PoolUtils.fullscreen) {
			board = BitmapUtils.decodeScaledResource(resources, 2131099744, boardWidth, boardHeight);
		} else if (BitmapUtils.isLargeScreen()) {
			Bitmap half = BitmapUtils.decodeScaledResource(resources, 2131099743, boardWidth / 2.0D, boardHeight / 2.0D);
			Bitmap stacked = BitmapUtils.stackBitmaps(half, half);
			// Each intermediate bitmap is recycled once copied into the next, so only the final
			// board is kept.
			half.recycle();
			board = Bitmap.createBitmap(stacked.getWidth() + stacked.getWidth(),
					stacked.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas boardCanvas = new Canvas(board);
			Paint boardPaint = new Paint();
			boardCanvas.drawBitmap(stacked, 0.0F, 0.0F, boardPaint);
			boardCanvas.drawBitmap(stacked, stacked.getWidth(), 0.0F, boardPaint);
			stacked.recycle();
		} else {
			board = BitmapUtils.decodeScaledResource(resources, 2131099743, boardWidth, boardHeight);
		}
		System.gc();
		boardBitmap = board;
		// Fills slots 1 to 12 to match outlinePoints; slot 0 stays null.
		Bitmap[] tiles = new Bitmap[13];
		if (PoolUtils.fullscreen) {
			// Full-screen rails stack a top part over a lip, the lip being about 23.6% of inset
			// rounded. Example: inset 90 gives a lip of 21 and a top of 69.
			double lipHeight = Math.round(inset * 0.23636363636363636D);
			double topHeight = Math.round(inset - lipHeight);
			Bitmap top = BitmapUtils.decodeScaledResource(resources, 2131099736, topRailLength, topHeight);
			Bitmap lip = BitmapUtils.decodeScaledResource(resources, 2131099735, topRailLength, lipHeight);
			Bitmap panel = BitmapUtils.stackBitmaps(top, lip);
			top.recycle();
			lip.recycle();
			tiles[2] = panel;
			// One composed rail serves all four: mirrored for the top-right (4), turned half round
			// for the bottom-right (8) and flipped vertically for the bottom-left (10).
			tiles[4] = BitmapUtils.flipHorizontal(panel);
			int panelWidthPx = panel.getWidth();
			int panelHeightPx = panel.getHeight();
			Matrix panelMatrix = new Matrix();
			panelMatrix.postScale(-1.0F, -1.0F);
			tiles[8] = Bitmap.createBitmap(panel, 0, 0, panelWidthPx, panelHeightPx, panelMatrix, true);
			tiles[10] = BitmapUtils.flipVertical(panel);
			Bitmap sideTop = BitmapUtils.decodeScaledResource(resources, 2131099736, sideRailLength, topHeight);
			Bitmap sideLip = BitmapUtils.decodeScaledResource(resources, 2131099735, sideRailLength, lipHeight);
			Bitmap side = BitmapUtils.stackBitmaps(sideTop, sideLip);
			sideTop.recycle();
			sideLip.recycle();
			// The side rail is turned a quarter for the right side (6) and mirrored from that for
			// the left side (12).
			tiles[12] = BitmapUtils.flipHorizontal(tiles[6] = BitmapUtils.rotate(side, 90.0F));
		} else {
			// Windowed rails come from separate images for the top-left (2) and bottom-right (8).
			// The top-right (4) is flipped vertically for the bottom-left (10), and the side image
			// is turned both ways for 6 and 12.
			tiles[2] = BitmapUtils.decodeScaledResource(resources, 2131099732, topRailLength, inset);
			tiles[8] = BitmapUtils.decodeScaledResource(resources, 2131099734, topRailLength, inset);
			tiles[10] = BitmapUtils.flipVertical(tiles[4] = BitmapUtils.decodeScaledResource(resources, 2131099733, topRailLength, inset));
			Bitmap side = BitmapUtils.decodeScaledResource(resources, 2131099733, sideRailLength, inset);
			tiles[6] = BitmapUtils.rotate(side, 90.0F);
			tiles[12] = BitmapUtils.rotate(side, -90.0F);
			side.recycle();
		}
		double pocketHeight = inset * 1.0099999904632568D;
		// The pocket tile is 1% taller than the rail. The top-middle tile (3) is flipped
		// vertically for the bottom middle (9).
		tiles[9] = BitmapUtils.flipVertical(tiles[3] = BitmapUtils.decodeScaledResource(resources, 2131099731, panelWidth, pocketHeight));
		double cornerSize = frame;
		Bitmap corner = BitmapUtils.decodeScaledResource(resources, 2131099730, cornerSize, cornerSize);
		Bitmap cornerTile;
		// In full screen the top-left 35% square of the corner tile is painted with the background
		// colour before the corner image is drawn over it.
		if (PoolUtils.fullscreen) {
			int bgColor = GameView.backgroundColor;
			int cornerWidth = corner.getWidth();
			int cornerHeight = corner.getHeight();
			cornerTile = Bitmap.createBitmap(cornerWidth, cornerHeight, Bitmap.Config.ARGB_8888);
			Canvas cornerCanvas = new Canvas(cornerTile);
			Paint cornerPaint = new Paint();
			cornerPaint.setColor(bgColor);
			cornerCanvas.drawRect(new RectF(0.0F, 0.0F, cornerWidth * 0.35F + 0.0F, cornerHeight * 0.35F + 0.0F), cornerPaint);
			cornerCanvas.drawBitmap(corner, 0.0F, 0.0F, cornerPaint);
			corner.recycle();
		} else {
			cornerTile = corner;
		}
		// One corner image fills all four corners: as is at the top-left (1), mirrored for the
		// top-right (5), flipped for the bottom-left (11) and turned half round for the
		// bottom-right (7).
		tiles[1] = cornerTile;
		tiles[5] = BitmapUtils.flipHorizontal(cornerTile);
		tiles[11] = BitmapUtils.flipVertical(cornerTile);
		int width = cornerTile.getWidth();
		int height = cornerTile.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(-1.0F, -1.0F);
		tiles[7] = Bitmap.createBitmap(cornerTile, 0, 0, width, height, matrix, true);
		this.tileBitmaps = tiles;
		Bitmap[] labels = new Bitmap[6];
		Bitmap sideStrip = BitmapUtils.decodeScaledResource(resources, 2131099742, smallInset, sideRailLength);
		Bitmap cap = BitmapUtils.decodeScaledResource(resources, 2131099740, iconWidth, iconHeight);
		Bitmap capFlipped = BitmapUtils.flipVertical(cap);

		// The side label stacks a cap, the strip and the flipped cap top to bottom, each
		// right-aligned to the widest piece.
		int maxWidth = Math.max(Math.max(cap.getWidth(), sideStrip.getWidth()), capFlipped.getWidth());
		int stackHeight = capFlipped.getHeight() + (sideStrip.getHeight() + cap.getHeight());

		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap sideLabel = Bitmap.createBitmap(maxWidth, stackHeight, config);
		Canvas sideCanvas = new Canvas(sideLabel);
		Paint sidePaint = new Paint();
		sideCanvas.drawBitmap(cap, maxWidth - cap.getWidth(), 0.0F, sidePaint);
		sideCanvas.drawBitmap(sideStrip, maxWidth - sideStrip.getWidth(), cap.getHeight(), sidePaint);
		float capFlippedX = maxWidth - capFlipped.getWidth();
		sideCanvas.drawBitmap(capFlipped, capFlippedX, sideStrip.getHeight() + cap.getHeight(), sidePaint);
		labels[0] = sideLabel;
		labels[1] = BitmapUtils.flipHorizontal(sideLabel);
		// The top label lays a turned cap, the strip turned a quarter and an end cap left to
		// right, each bottom-aligned to the tallest piece. Mirroring and flipping it give the
		// other three.
		Bitmap topStrip = BitmapUtils.rotate(BitmapUtils.decodeScaledResource(resources, 2131099742, smallInset, topRailLength), 90.0F);
		Bitmap topCap = BitmapUtils.decodeScaledResource(resources, 2131099741, iconSize, smallInset);
		Bitmap turnedCap = BitmapUtils.rotate(BitmapUtils.flipHorizontal(cap), -90.0F);
		int rowWidth = topCap.getWidth() + (topStrip.getWidth() + turnedCap.getWidth());
		int maxHeight = Math.max(Math.max(turnedCap.getHeight(), topStrip.getHeight()), topCap.getHeight());
		Bitmap topLabel = Bitmap.createBitmap(rowWidth, maxHeight, config);
		Canvas topCanvas = new Canvas(topLabel);
		Paint topPaint = new Paint();
		topCanvas.drawBitmap(turnedCap, 0.0F, maxHeight - turnedCap.getHeight(), topPaint);
		topCanvas.drawBitmap(topStrip, turnedCap.getWidth(), maxHeight - topStrip.getHeight(), topPaint);
		topCanvas.drawBitmap(topCap, topStrip.getWidth() + turnedCap.getWidth(), maxHeight - topCap.getHeight(), topPaint);
		labels[2] = topLabel;
		labels[3] = BitmapUtils.flipHorizontal(topLabel);
		labels[4] = BitmapUtils.flipVertical(labels[2]);
		labels[5] = BitmapUtils.flipVertical(labels[3]);
		System.gc();
		labelBitmaps = labels;
		// bake the labels into the board image, relative to its top-left outline point
		Canvas boardCanvas = new Canvas(boardBitmap);
		Paint boardPaint = new Paint();
		double boardOriginX = outlinePoints[0][0];
		double boardOriginY = outlinePoints[0][1];
		for (int i = 0; i < indicatorPositions.length; i++)
			boardCanvas.drawBitmap(labelBitmaps[i],
					(float) (indicatorPositions[i][0] - boardOriginX),
					(float) (indicatorPositions[i][1] - boardOriginY), boardPaint);

	}

	/**
	 * The Interval carries a point here: isValidDrop reads min as x and max as y. This moves the
	 * point up by one ball radius.
	 */
	public static Interval shiftUp(double point[])
	{
		return new Interval(point[0], point[1] - Ball.BALL_RADIUS, 1);
	}

	/**
	 * Same as shiftUp, but moves the point down by one radius.
	 */
	public static Interval shiftDown(double point[])
	{
		return new Interval(point[0], point[1] + Ball.BALL_RADIUS, 1);
	}

	/**
	 * Only pocketSize -18 also depends on fullscreen. Any unlisted id gives 1.0.
	 */
	public static double computeScale() {
		double scale;
		// The result depends on pocketSize and on whether the game is eight-ball. Example:
		// pocketSize 30 in eight-ball gives 1.5, and otherwise 1.3. The default's position among
		// the cases does not affect the choice.
		boolean eightBall = PoolUtils.isEightBall();
		switch (PoolUtils.pocketSize)
		{
		case -18:
			if (eightBall)
				if (PoolUtils.fullscreen)
					scale = 0.90000000000000002D;
				else
					scale = 0.84999999999999998D;
			else
			if (PoolUtils.fullscreen)
				scale = 0.84999999999999998D;
			else
				scale = 0.75D;
			break;

		case 10:
			if (eightBall)
				scale = 0.90000000000000002D;
			else
				scale = 0.80000000000000004D;
			break;

		case 20:
			if (eightBall)
				scale = 1.1599999999999999D;
			else
				scale = 1.0D;
			break;

		default:
			scale = 1.0D;
			break;

		case 30:
			if (eightBall)
				scale = 1.5D;
			else
				scale = 1.3D;
			break;
		}
		return scale;
	}

	/**
	 * x and y are the top-left of the ball's square. Example: boardLeft 90, boardRight 1830 and
	 * diameter 54 accept x from 90 up to 1776.
	 */
	public static boolean isInsideBoard(double x, double y) {
		return x >= boardLeft && x + Ball.BALL_DIAMETER <= boardRight
				&& y >= boardTop && y + Ball.BALL_DIAMETER <= boardBottom;
	}

	public static boolean isEmptyAt(double x, double y, Ball ball) {
		// The bounds test runs first; outside the board isBlockedAt is never called.
		return isInsideBoard(x, y) && !ball.isBlockedAt(x, y);
	}

	/**
	 * With snapToLeftZone the right limit becomes the quarter line, so a drop must fit wholly
	 * inside the break zone.
	 */
	public static boolean isValidDrop(Ball ball,
			Interval interval, boolean snapToLeftZone) {
		double x = interval.min;
		double y = interval.max;
		boolean inBounds;
		if (snapToLeftZone)
			inBounds = x >= boardLeft
					&& x + Ball.BALL_DIAMETER <= leftZoneRight
					&& y >= boardTop && y + Ball.BALL_DIAMETER <= boardBottom;
		else
			inBounds = isInsideBoard(x, y);
		return inBounds && !ball.isBlockedAt(x, y);
	}


	/**
	 * Padding applies only in full screen with a side inset and with the aiming wheel on or the
	 * power bar on side 1. Example: scale 0.85 and unitScale 2 give 0.35 * 90 = 31.5. Scales of
	 * 1.2 or more give 0.
	 */
	public static float computeLeftPadding() {
		if (BitmapUtils.hasSideInset && PoolUtils.fullscreen && (PoolUtils.aimingWheel || PoolUtils.powerBarSide == 1)) {
			double boardScale = computeScale();
			if(boardScale < 1.2)
				return (float) ((1.2 - boardScale) *  DisplayUtils.unitScale * 45);
		}
		return 0.0f;
	}

	/**
	 * The rails are drawn first, so the corner and pocket tiles drawn afterwards cover the rail
	 * ends.
	 */
	public final void drawTiles(Canvas canvas, Paint paint) {
		for (int i: evenSlots) {
			Bitmap bitmap = tileBitmaps[i];
			double outlinePoint[] = outlinePoints[i];
			canvas.drawBitmap(bitmap, (float) outlinePoint[0], (float) outlinePoint[1], paint);
			}
		// Anti-aliasing and bitmap filtering are on for the corner and pocket tiles only.
		// The panels drawn above use the caller's flags.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		for (int i: oddSlots) {
			Bitmap bitmap = tileBitmaps[i];
			double outlinePoint[] = outlinePoints[i];
			canvas.drawBitmap(bitmap, (float) outlinePoint[0], (float) outlinePoint[1], paint);
			}
		paint.setFlags(~(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	}

	/**
	 * The board is drawn at outlinePoints[0], the same point its labels were baked against.
	 */
	public final void drawBackground(Canvas canvas, Paint paint) {
		Bitmap bitmap = boardBitmap;
		double outlinePoint[] = outlinePoints[0];
		canvas.drawBitmap(bitmap, (float) outlinePoint[0], (float) outlinePoint[1], paint);
		if (game.draggingCueBall && game.isFirstShot()) {
			// Same x as leftZoneRight, so the tint spans from the board's left edge to the quarter
			// line over the full board height.
			float rightBound = (float) (innerWidth / 4D + boardLeft);
			float left = bounds.left;
			float top = bounds.top;
			float bottom = bounds.bottom;
			paint.setColor(highlightColor);
			canvas.drawRect(left, top, rightBound, bottom, paint);
			// Restores full alpha on the shared paint; the colour stays the white highlight.
			paint.setAlpha(255);
		}
	}

	/**
	 * When the given ball is not a ghost, velocity is set on its ghostBefore after resetToOriginal,
	 * so the passed ball's own velocity is left alone. The collision search covers one time unit.
	 */
	public final CollisionResult pickTarget(double vx, double vy, Ball ball) {
		if (!ball.isGhost) {
			ball = ball.ghostBefore;
			ball.resetToOriginal();
		}
		ball.setVelocity(vx, vy);
		// Both lists are built outside this class; the choice depends only on whether the ball's
		// list equals targetKey.
		ArrayList targets = ball.ballList.equals(targetKey) ? selectedHits : normalHits;
		return CollisionFinder.findNextCollision(ball, 1.0D, targets);
	}

	/**
	 * Creates six pockets from slotCenters, so refreshLayout must have set slotCenters first. Middle
	 * pockets 1 and 4 take middlePocketRadius as their value and corners take cornerPocketRadius.
	 * filteredSlots keeps only the four corners.
	 */
	public final void buildSlots() {
		pockets = new ArrayList();
		for (int i = 0; i < slotCenters.length; i++) {
			Pocket slot = new Pocket(i, slotCenters[i], i != 1 && i != 4 ? Pocket.cornerPocketRadius
					: Pocket.middlePocketRadius);
			pockets.add(slot);
		}

		filteredSlots = new ArrayList();
		for (Pocket slot : (ArrayList<Pocket>) pockets) {
			int id = slot.pocketId;
			if (id != 1 && id != 4)
				filteredSlots.add(slot);
		}
	}

	/**
	 * Counts balls of the given group whose pocketed flag equals pocketed.
	 */
	public final int countPieces(int group, boolean pocketed) {
		int total = 0;

		for (Ball ball : game.balls) {
			if (ball.pocketed == pocketed && ball.number == group)
				total++;
		}

		return total;
	}

	/**
	 * speed above 2 raises cushion restitution from 0.9 to 0.99. speed 3 or more, unless
	 * pocketSize is 30, enlarges the pockets via timeScale 1.9, which is divided by tableRatio for
	 * pocketSize -18.
	 */
	public final void refreshLayout(int speed) {

		DisplayUtils.cushionRestitution = speed > 2 ? 0.98999999999999999D : 0.90000000000000002D;
		double speedScale;
		if (speed >= 3 && PoolUtils.pocketSize != 30) {
			speedScale = 1.8999999999999999D;
			if (PoolUtils.pocketSize == -18)
				speedScale = 1.8999999999999999D / Pocket.tableRatio;
		} else {
			speedScale = 1.0D;
		}
		// The |= keeps a pending variant change from an earlier call, and adds one when timeScale
		// moves to a new value.
		boolean changed = Pocket.variantChanged |= Pocket.timeScale != speedScale;
		Pocket.timeScale = speedScale;
		// Everything below runs only on the first call or after a change. The jaws, ticks and
		// cushions are still built only once.
		if (changed || needsLayout) {
			double frictionScale;
			if (PoolUtils.pocketSize != -18) {
				frictionScale = Pocket.timeScale;
			} else {
				frictionScale = Pocket.cushionBounce;
			}
			// Example: panelWidth 130 and a scale of 1 give a middle radius of 35.1. Corners use
			// 7/30 of the frame, so frame 150 gives 35.
			Pocket.middlePocketRadius = panelWidth * 0.27D * frictionScale;
			if (PoolUtils.pocketSize != -18)
				Pocket.cornerPocketRadius = frame * 0.23333333333333334D * Pocket.timeScale;
			else
				Pocket.cornerPocketRadius = frame * 0.23333333333333334D * Pocket.timeScale * Pocket.tableRatio;
			// Outside pocketSize -18 both halves are equal, so pocketRadius equals cornerPocketRadius.
			// For -18 it averages the tableRatio-scaled and unscaled values. With frame 75 and
			// timeScale 1 it comes to 17.5.
			double pocketRadius = 0.5D * Pocket.cornerPocketRadius + frame * 0.23333333333333334D * Pocket.timeScale * 0.5D;
			Pocket.cornerPocketRadiusSq = Pocket.cornerPocketRadius * Pocket.cornerPocketRadius;
			Pocket.pocketRadiusSq = pocketRadius * pocketRadius;
			// Example: inset 90 and panelWidth 130 give a depth offset of 38 and a mouth of 62.
			// With a diameter of 54, holeCenterBonus is 11 - 6 * 62/54 ≈ 4.11. The bonus is
			// clamped to 0..5, so it is 5 for mouths up to one diameter and 0 at 11/6 diameters or
			// more.
			if (middlePocketJaws == null) {
				double pocketDepthOffset = inset * 0.4222222222222222D;
				double pocketHalfWidth = panelWidth * 0.23846153846153847D;
				double pocketWidth = pocketHalfWidth * 2D;
				centerThreat = canvasWidth / pocketWidth * 0.06D;
				ShotEvaluation.holeCenterBonus = Math.min(Math.max(pocketWidth / Ball.BALL_DIAMETER * -6D + 11D, 0.0D), 5D);
				// This x equals outlinePoints[3]: the left edge of the middle panel. Adding half
				// the panel width centres the pocket on it, and the jaws lie on the playfield edge
				// at plus and minus half the mouth.
				double topPocketX = boardLeft + gap + topRailLength;
				topPocketCenter = (new double[] {
						panelWidth / 2D + topPocketX + 0.0D, boardTop - pocketDepthOffset
				});
				topPocketLeftJaw = (new double[] {
						topPocketCenter[0] - pocketHalfWidth, boardTop
				});
				topPocketRightJaw = (new double[] {
						topPocketCenter[0] + pocketHalfWidth, boardTop
				});
				double bottomPocketX = boardLeft + gap + topRailLength;
				bottomPocketCenter = (new double[] {
						panelWidth / 2D + bottomPocketX + 0.0D, boardBottom + pocketDepthOffset
				});
				bottomPocketLeftJaw = (new double[] {
						bottomPocketCenter[0] - pocketHalfWidth, boardBottom
				});
				bottomPocketRightJaw = (new double[] {
						bottomPocketCenter[0] + pocketHalfWidth, boardBottom
				});
				middlePocketJaws = (new double[][] {
						topPocketLeftJaw, topPocketRightJaw, bottomPocketLeftJaw, bottomPocketRightJaw
				});
			}
			// Corner pocket centres sit outside each playfield corner by slotOffset on both axes.
			// Example: frame 150 and timeScale 1 give 7.5.
			double slotOffset;
			if (PoolUtils.pocketSize != -18 )
				slotOffset = frame * 0.05D * Pocket.timeScale;
			else
				slotOffset = DisplayUtils.unitScale * 2.4D;
			double slotLeft = boardLeft - slotOffset;
			double slotTop = boardTop - slotOffset;
			double slotRight = boardRight + slotOffset;
			double slotBottom = boardBottom + slotOffset;
			slotCenters = (new double[][] {
					{
							slotLeft, slotTop
					}, topPocketCenter, {
							slotRight, slotTop
					}, {
							slotRight, slotBottom
					}, bottomPocketCenter, {
							slotLeft, slotBottom
					}
			});
			if (tickPoints == null) {
				// Each corner has one tick on each rail, gap minus margin (22 units) from the
				// corner. Example: unit 2 gives 44.
				double tickOffset = gap - margin;
				leftTopTick = (new double[] {
						boardLeft, boardTop + tickOffset
				});
				topLeftTick = (new double[] {
						boardLeft + tickOffset, boardTop
				});
				rightTopTick = (new double[] {
						boardRight, boardTop + tickOffset
				});
				topRightTick = (new double[] {
						boardRight - tickOffset, boardTop
				});
				bottomRightTick = (new double[] {
						boardRight - tickOffset, boardBottom
				});
				rightBottomTick = (new double[] {
						boardRight, boardBottom - tickOffset
				});
				bottomLeftTick = (new double[] {
						boardLeft + tickOffset, boardBottom
				});
				leftBottomTick = (new double[] {
						boardLeft, boardBottom - tickOffset
				});
				tickPoints = (new double[][] {
						leftTopTick, topLeftTick, rightTopTick, topRightTick, bottomRightTick, rightBottomTick, bottomLeftTick, leftBottomTick
				});
			}
			// Six rails run between the ticks and the jaws and take false. The pocket walls take
			// true. Each middle pocket gets two side walls pocketReach deep and a back wall
			// joining them.
			if (edges == null && markers == null) {
				ArrayList list = new ArrayList();
				list.add(new LineCushion(false, topLeftTick[0], topLeftTick[1], topPocketLeftJaw[0], topPocketLeftJaw[1]));
				list.add(new LineCushion(false, bottomLeftTick[0], bottomLeftTick[1], bottomPocketLeftJaw[0], bottomPocketLeftJaw[1]));
				list.add(new LineCushion(false, topPocketRightJaw[0], topPocketRightJaw[1], topRightTick[0], topRightTick[1]));
				list.add(new LineCushion(false, bottomPocketRightJaw[0], bottomPocketRightJaw[1], bottomRightTick[0], bottomRightTick[1]));
				list.add(new LineCushion(false, leftTopTick[0], leftTopTick[1], leftBottomTick[0], leftBottomTick[1]));
				list.add(new LineCushion(false, rightTopTick[0], rightTopTick[1], rightBottomTick[0], rightBottomTick[1]));
				double pocketReach = inset * 0.8D;
				CollisionFinder.cushionEpsilon = pocketReach;
				list.add(new LineCushion(true, topPocketLeftJaw[0], boardTop, topPocketLeftJaw[0], boardTop - pocketReach));
				list.add(new LineCushion(true, bottomPocketLeftJaw[0], boardBottom, bottomPocketLeftJaw[0], boardBottom + pocketReach));
				list.add(new LineCushion(true, topPocketRightJaw[0], boardTop, topPocketRightJaw[0], boardTop - pocketReach));
				list.add(new LineCushion(true, bottomPocketRightJaw[0], boardBottom, bottomPocketRightJaw[0], boardBottom + pocketReach));
				list.add(new LineCushion(true, topPocketLeftJaw[0], boardTop - pocketReach, topPocketRightJaw[0], boardTop - pocketReach));
				list.add(new LineCushion(true, bottomPocketLeftJaw[0], boardBottom + pocketReach, bottomPocketRightJaw[0], boardBottom + pocketReach));
				// Dividing by √2 makes each diagonal corner wall 0.8 inset long, since it moves
				// cornerReach on both axes. A back wall then joins the two diagonal ends.
				double cornerReach = inset * 0.8D / DisplayUtils.sqrt2;
				CollisionFinder.pocketDepth = cornerReach;
				list.add(new LineCushion(true, leftTopTick[0], leftTopTick[1], leftTopTick[0] - cornerReach, leftTopTick[1] - cornerReach));
				list.add(new LineCushion(true, topLeftTick[0], topLeftTick[1], topLeftTick[0] - cornerReach, topLeftTick[1] - cornerReach));
				list.add(new LineCushion(true, leftTopTick[0] - cornerReach, leftTopTick[1] - cornerReach, topLeftTick[0] - cornerReach, topLeftTick[1] - cornerReach));
				list.add(new LineCushion(true, rightTopTick[0], rightTopTick[1], rightTopTick[0] + cornerReach, rightTopTick[1] - cornerReach));
				list.add(new LineCushion(true, topRightTick[0], topRightTick[1], topRightTick[0] + cornerReach, topRightTick[1] - cornerReach));
				list.add(new LineCushion(true, rightTopTick[0] + cornerReach, rightTopTick[1] - cornerReach, topRightTick[0] + cornerReach, topRightTick[1] - cornerReach));
				list.add(new LineCushion(true, bottomRightTick[0], bottomRightTick[1], bottomRightTick[0] + cornerReach, bottomRightTick[1] + cornerReach));
				list.add(new LineCushion(true, rightBottomTick[0], rightBottomTick[1], rightBottomTick[0] + cornerReach, rightBottomTick[1] + cornerReach));
				list.add(new LineCushion(true, bottomRightTick[0] + cornerReach, bottomRightTick[1] + cornerReach, rightBottomTick[0] + cornerReach, rightBottomTick[1] + cornerReach));
				list.add(new LineCushion(true, bottomLeftTick[0], bottomLeftTick[1], bottomLeftTick[0] - cornerReach, bottomLeftTick[1] + cornerReach));
				list.add(new LineCushion(true, leftBottomTick[0], leftBottomTick[1], leftBottomTick[0] - cornerReach, leftBottomTick[1] + cornerReach));
				list.add(new LineCushion(true, bottomLeftTick[0] - cornerReach, bottomLeftTick[1] + cornerReach, leftBottomTick[0] - cornerReach, leftBottomTick[1] + cornerReach));
				edges = list;
				ArrayList list1 = new ArrayList();
				for (double[] point : middlePocketJaws) {
					list1.add(new PointCushion(point));
				}

				for (double[] point : tickPoints) {
					list1.add(new PointCushion(point));
				}

				markers = list1;
				allSegments = new ArrayList();
				allSegments.addAll(edges);
				allSegments.addAll(markers);
			}
			// Existing pockets are updated in place, so filteredSlots, which holds the same objects,
			// stays current. The pocketId of each slot must equal its slotCenters index.
			if (pockets != null && !pockets.isEmpty()) {
				for (Pocket slot : (ArrayList<Pocket>) pockets) {
					int id = slot.pocketId;
					double[] center = slotCenters[id];
					slot.posX = center[0];
					slot.posY = center[1];
					double radius = id != 1 && id != 4 ? Pocket.cornerPocketRadius
							: Pocket.middlePocketRadius;
					slot.radiusSq = radius * radius;
				}

			} else {
				// First build only. Later calls take the in-place update above.
				buildSlots();
			}
			// Corner aim points sit one radius in from each playfield corner. The edge intervals
			// are tick and jaw points moved one radius onto the table. Angles are in degrees with
			// y growing downward, pointing toward each pocket: -135 up-left, -90 up, -45 up-right,
			// 45 down-right, 90 down, 135 down-left.
			double radius = Ball.BALL_RADIUS;
			double topMid[] = {
					(topPocketLeftJaw[0] + topPocketRightJaw[0]) / 2D, (topPocketLeftJaw[1] + topPocketRightJaw[1]) / 2D
			};
			double bottomMid[] = {
					(bottomPocketLeftJaw[0] + bottomPocketRightJaw[0]) / 2D, (bottomPocketLeftJaw[1] + bottomPocketRightJaw[1]) / 2D
			};
			double cornerTopLeft[] = {boardLeft + radius, boardTop + radius};
			double cornerTopRight[] = {boardRight - radius, boardTop + radius};
			double cornerBottomRight[] = {boardRight - radius, boardBottom - radius};
			double cornerBottomLeft[] = {boardLeft + radius, boardBottom - radius};
			Interval leftTopEdge = new Interval(leftTopTick[0] + Ball.BALL_RADIUS, leftTopTick[1], 1);
			Interval topLeftEdge = shiftDown(topLeftTick);
			Interval rightTopEdge = new Interval(rightTopTick[0] - Ball.BALL_RADIUS, rightTopTick[1], 1);
			Interval topRightEdge = shiftDown(topRightTick);
			Interval bottomRightEdge = shiftUp(bottomRightTick);
			Interval rightBottomEdge = new Interval(rightBottomTick[0] - Ball.BALL_RADIUS, rightBottomTick[1], 1);
			Interval bottomLeftEdge = shiftUp(bottomLeftTick);
			Interval leftBottomEdge = new Interval(leftBottomTick[0] + Ball.BALL_RADIUS, leftBottomTick[1], 1);
			Interval topPocketLeft = shiftDown(topPocketLeftJaw);
			Interval topPocketRight = shiftDown(topPocketRightJaw);
			Interval bottomPocketLeft = shiftUp(bottomPocketLeftJaw);
			Interval bottomPocketRight = shiftUp(bottomPocketRightJaw);
			AimTarget topLeftAim = new AimTarget(-135D, cornerTopLeft, leftTopEdge, topLeftEdge, 0, false);
			AimTarget topLeftPocketAim = new AimTarget(-135D, slotCenters[0], leftTopEdge, topLeftEdge, 0, true);
			AimTarget topAim = new AimTarget(-90D, topMid, topPocketLeft, topPocketRight, 1, false);
			AimTarget topPocketAim = new AimTarget(-90D, slotCenters[1], topPocketLeft, topPocketRight, 1, true);
			AimTarget topRightAim = new AimTarget(-45D, cornerTopRight, rightTopEdge, topRightEdge, 2, false);
			AimTarget topRightPocketAim = new AimTarget(-45D, slotCenters[2], rightTopEdge, topRightEdge, 2, true);
			AimTarget bottomRightAim = new AimTarget(45D, cornerBottomRight, bottomRightEdge, rightBottomEdge, 3, false);
			AimTarget bottomRightPocketAim = new AimTarget(45D, slotCenters[3], bottomRightEdge, rightBottomEdge, 3, true);
			AimTarget bottomAim = new AimTarget(90D, bottomMid, bottomPocketLeft, bottomPocketRight, 4, false);
			AimTarget bottomPocketAim = new AimTarget(90D, slotCenters[4], bottomPocketLeft, bottomPocketRight, 4, true);
			AimTarget bottomLeftAim = new AimTarget(135D, cornerBottomLeft, bottomLeftEdge, leftBottomEdge, 5, false);
			// The pocket-centre targets come first, in pocket-id order, so hitAreas[i] for i below
			// 6 aims at pocket i. The edge-point targets follow in the same order.
			hitAreas = (new AimTarget[] {
					topLeftPocketAim, topPocketAim, topRightPocketAim, bottomRightPocketAim, bottomPocketAim,
					new AimTarget(135D, slotCenters[5], bottomLeftEdge, leftBottomEdge, 5, true),
					topLeftAim, topAim, topRightAim, bottomRightAim, bottomAim, bottomLeftAim
			});
		}
		// Cleared on every call, including calls that skipped the rebuild, so a change counts only
		// once.
		Pocket.variantChanged = false;
		needsLayout = false;
	}

}
