package app.billiard;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import com.soltenix.android.poolbilliard.R;
import R.GameMode;
import R.GameView;
import app.game.controls.BoardView;
import app.game.controls.PowerMeter;
import app.game.controls.TaskRunnable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * State for one side's player: label placement, the side image, the ball group it may aim at, and
 * the handicap that weakens the computer's shot choice.
 */
public final class PlayerIndicator {

    public volatile int foulCount;
    public volatile boolean isMoving = false;
    public volatile int hitCount = 0;
    /** Best single-player score so far (shown at the game end with score, the game's score). */
    public volatile int bestScore;
    public final int nameRes;
    public final double minX;
    public final double maxX;
    public final double centerX;
    public final GameView game;
    public final BoardView table;
    public final GameMode mode;
    public final boolean isComputer;
    public final boolean isLeft;
    public final TextView label;
    public final ArrayList balls;
    public final TaskRunnable worker = new TaskRunnable(1, this);
    public final Handicap handicap;

    public volatile boolean isBlocking = false;

    public volatile PlayerIndicator opponent;
    public volatile int score;
    public volatile int remaining = 7;
    public volatile long timeoutMillis;
    public volatile int ctr;
    public volatile boolean isReady = false;
    public volatile int lastIndex = -100;
    /** 0 while no ball group is assigned to this player. */
    public volatile int ballType = 0;

    public volatile int position;
    public volatile int previousPosition;
    public volatile boolean isVisible;
    public volatile boolean pottedBlackEarly;
    public volatile Bitmap image;
    public volatile float lastPower;
    public volatile boolean scratchedOnBlack;
    public volatile boolean hasWon;
    public volatile long lastMillis;
    public volatile int stage;
    public volatile boolean isWaiting = false;
    public final Object lock = new Object();

    /**
     * True only while scratchedOnBlack and PoolUtils.loseIfScratchOnBlack both hold.
     */
    public final boolean lostOnScratch() {
        return scratchedOnBlack && PoolUtils.loseIfScratchOnBlack;
    }

    public static final int[] colors;

    static {
        // Index 0 is the starting color; the constructor sets color and lastColor from it.
        colors = new int[3];
        colors[0] = 0xffeeeeee;
        colors[1] = 0xffff0000;
        colors[2] = 0xffffff00;
    }

    public volatile int color;
    public volatile int lastColor;
    public volatile boolean isTie;
    public volatile int index;
    public volatile int objectBallsPotted;
    public volatile int cueBallsPotted;
    public volatile boolean isActive;

    /** Shots played (ShotAnimator counts them). */
    public volatile int shotCount;
    /** A ball group was assigned to this player in the current shot. */
    public volatile boolean isSelected;
    /** Per-turn rule state kept by GameView. */
    public volatile boolean scored, shotCounted, foul, turnFlag, carriedTurnFlag, newHighscore;
    public volatile int streak, missCount;

    public final boolean lostOnBlack() {
        return pottedBlackEarly || lostOnScratch();
    }

    /** Positions the label between this side's bounds and hides the opponent's label. */
    public final void layoutLabel() {
        label.setVisibility(View.VISIBLE);

        final Bitmap img = image;
        final double imgW;
        // A recycled bitmap counts as missing. Then the reserved width is 0 in SINGLE mode,
        // otherwise half of BoardView.inset.
        if (img != null && !img.isRecycled()) imgW = img.getWidth();
        else imgW = (mode == GameMode.SINGLE) ? 0 : BoardView.inset * 0.5;

        final double labelW;
        // UNSPECIFIED lets the label report the natural width of its current text.
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        labelW = label.getMeasuredWidth();

        // Start centered: centerX 300 and labelW 100 give tx 250.
        double tx = centerX - labelW * 0.5;
        // The clamp keeps the label clear of the image that draw() places at this side's inner
        // end. Left: maxX 400, imgW 50, labelW 100, tx 320 gives 420 > 350, so tx becomes 250.
        // Right: the left edge is kept at or past minX + imgW.
        if (isLeft) {
            final double max = maxX - imgW;
            if (tx + labelW > max) tx = max - labelW;
        } else {
            final double min = minX + imgW;
            if (tx < min) tx = min;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) label.getLayoutParams();
        lp.gravity = Gravity.TOP;
        // Only the left margin moves the label; top, right and bottom stay 0.
        lp.setMargins((int) tx, 0, 0, 0);
        label.setLayoutParams(lp);

        // The volatile field is read once, so the null check and the use see the same object.
        final PlayerIndicator other = opponent;
        if (other != null) {
            final View otherLabel = other.label;
            if (otherLabel != null) {
                otherLabel.clearAnimation();
                otherLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    public PlayerIndicator(
            final boolean isComputer,
            final TextView label,
            final boolean isLeft,
            final ArrayList balls,
            final GameView gameView) {
        this.isComputer = isComputer;
        this.game = gameView;
        this.balls = balls;
        table = gameView.table;
        mode = gameView.mode;
        this.label = label;
        this.isLeft = isLeft;
        // The left side spans outline points 2 to 3 and the right side spans 4 to 5. Only the x
        // coordinates are used.
        final int idx = isLeft ? 2 : 4;
        minX = BoardView.outlinePoints[idx][0];
        maxX = BoardView.outlinePoints[isLeft ? 3 : 5][0];
        centerX = (minX + maxX) * 0.5;
        ballType = 0;
        color = colors[0];
        lastColor = color;
        nameRes = isComputer ? R.string.computer_action_award : R.string.human_action_award;
        lastPower = PowerMeter.powerFraction;
        // Built last, so every field above is already assigned when Handicap receives this.
        handicap = new Handicap(mode, gameView.difficultyState, this);
    }

    public final boolean hasType() {
        return ballType != 0;
    }

    /**
     * In eight-ball position = 7 - remaining, so remaining 3 gives 4. Otherwise, when foulPenalty
     * is nonzero, opponent must be set.
     */
    public final void advance() {
        previousPosition = position;
        if (PoolUtils.isEightBall()) position = 7 - remaining;
        else position = PoolUtils.foulPenalty == 0 ? (objectBallsPotted + cueBallsPotted - foulCount) : (objectBallsPotted + cueBallsPotted + opponent.foulCount);
    }

    /**
     * Left image: its right edge sits half a pixel inside outline point 3. Right image: it starts
     * one pixel past outline point 4. Both use originY as the top. Without an image nothing is
     * drawn.
     */
    public final void draw(final Canvas c, final Paint paint) {
        if (image == null) return;
        final double x;
        if (isLeft) {
            final double imgW = image.getWidth();
            x = (BoardView.outlinePoints[3][0] - imgW) - 0.5;
        } else x = BoardView.outlinePoints[4][0] + 1.0;
        final float tx = (float) x;
        final float ty = (float) BoardView.originY;
        c.drawBitmap(image, tx, ty, paint);
    }

    /**
     * remaining starts at 7.
     */
    public final boolean isFinished() {
        return remaining <= 0;
    }

    /**
     * Pyramid rules: all balls. No group yet: all but the black and cue balls. Group cleared: the
     * first black ball only. Otherwise: balls numbered ballType. Pocketed balls are then dropped,
     * and the result is always a new list that callers may change.
     */
    public final ArrayList getVisibleBalls() {
        final ArrayList candidates;
        if (PoolUtils.isPyramid()) {
            candidates = this.balls;
        } else if (!hasType()) {
            candidates = new ArrayList();
            for (final Object o : this.balls) {
                final Ball b = (Ball) o;
                if (!b.isBlack && !b.isCueBall) candidates.add(b);
            }
        } else if (isFinished()) {
            candidates = new ArrayList();
            for (final Object o : this.balls) {
                final Ball b = (Ball) o;
                if (b.isBlack) {
                    candidates.add(b);
                    break;
                }
            }
        } else {
            candidates = new ArrayList();
            for (final Object o : this.balls) {
                final Ball b = (Ball) o;
                if (b.number == ballType) candidates.add(b);
            }
        }
        // drop pocketed balls
        final ArrayList visible = new ArrayList();
        for (final Object o : candidates) {
            final Ball b = (Ball) o;
            if (!b.pocketed) visible.add(b);
        }
        return visible;
    }

    @Override
    public final String toString() {
        final String s = isComputer ? "Comp" : "Human";
        // For example "leftHuman 3".
        return ((isLeft ? "left" : "right") + s + " " + position);
    }
}
