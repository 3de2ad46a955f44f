package app.game.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import R.GameView;
import ui.TouchButton;

/**
 * The aiming wheel (pref aiming_wheel): a strip beside the table that is dragged up and down to
 * turn the cue finely. GameView handles the drag; this class keeps its state and draws it.
 */
public final class SpinControl {

    /** Layout, set by GameActivity before {@link #init()}. */
    public static float width, height, halfHeight, top, left;
    public static boolean compact;
    public static Paint borderPaint;
    public static float borderInset, dotRadius, innerRadius, outerRadius;
    /** Where a drag starts, where it may go on, and where a tap does not aim. */
    public static final RectF touchArea = new RectF(), dragArea = new RectF(), tapArea = new RectF();
    /** Drag in pixels per radian of cue rotation. */
    public static float sensitivity;
    public static boolean inverted = false;

    public final GameView view;
    public final CueController cue;
    public final Bitmap bitmap;
    public Ball cueBall;
    /** The locked-on ball whose tangents the wheel snaps to, and the ball once it is near. */
    public Ball candidate, locked;
    public double lockedAngle;
    public double startAngle;
    public float touchY, lastY, deltaY, totalY;
    public double deltaAngle, direction;
    public final double[] samples = new double[3];
    public int sampleIndex;
    /** Tangent angles to the movable balls (kept during one drag) and their offsets. */
    public final ArrayList<Double> angles = new ArrayList<>(), offsets = new ArrayList<>();
    public boolean active;

    public SpinControl(GameView view, CueController cue, Bitmap bitmap) {
        this.view = view;
        this.cue = cue;
        this.bitmap = bitmap;
        update();
    }

    /**
     * Places the strip: on the rail opposite the power bar in full screen, on the right rail when
     * compact, else midway between the table and the power bar.
     */
    public static void init() {
        double boardRight = BoardView.originX + BoardView.canvasWidth;
        if (PoolUtils.fullscreen) {
            left = (float) (PoolUtils.powerBarSide == 1
                    ? BoardView.originX + (BoardView.inset - width) * 0.5
                    : boardRight - (BoardView.inset + width) * 0.5);
        } else if (compact) {
            left = (float) (boardRight - (BoardView.inset + width) * 0.5);
        } else {
            left = (float) ((boardRight + DisplayUtils.powerBarX - width) * 0.5);
        }
        touchArea.set(left, top, left + width, top + height);
        touchArea.inset(-TouchButton.touchSize, 0);
        tapArea.set(touchArea);
        dragArea.set(touchArea);
        dragArea.inset(-width, -halfHeight);
        sensitivity = height * 4;
    }

    /** Takes the current cue ball and the locked-on ball, while it is on the table, from the cue. */
    public void update() {
        cueBall = cue.cueBall;
        Ball target = cue.target;
        candidate = target != null && !target.pocketed ? target : null;
    }

    public void release() {
        active = false;
        locked = null;
        angles.clear();
        offsets.clear();
        Arrays.fill(samples, 0.0);
    }

    /** Near the locked ball the wheel turns the cue in fine steps. */
    public double lockedOffset() {
        return deltaAngle * 0.5 * CueController.FINE_FACTOR;
    }

    /** Signed difference b - a in degrees, in [-180, 180]. */
    public double angleDiff(double a, double b) {
        return PoolUtils.normalizeAngle(b - a);
    }

    /** Draws the strip with dots that move with the drag, like a turning wheel. */
    public void draw(Canvas canvas, Paint paint) {
        if (!PoolUtils.aimingWheel) return;
        canvas.drawBitmap(bitmap, left, top, paint);
        canvas.drawRoundRect(left + borderInset, top + borderInset, left + width - borderInset,
                top + height - borderInset, width * 0.25f, width * 0.25f, borderPaint);
        float pitch = innerRadius + outerRadius;
        float cx = left + width * 0.5f;
        float first = top + width * 0.25f + ((totalY % pitch) + pitch) % pitch;
        for (float y = first; y < top + height - width * 0.25f; y += pitch) {
            canvas.drawCircle(cx, y, dotRadius, borderPaint);
        }
    }
}
