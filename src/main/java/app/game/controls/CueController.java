package app.game.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.billiards.ball.Pocket;
import R.GameView;
import ui.TouchButton;

/**
 * The cue: which ball is shot (the cue ball), the shot direction and the stroke, drawn as the cue
 * stick behind the cue ball with an optional guide line.
 */
public final class CueController {

    /**
     * Lowest power fraction for the power value and the stroke length: an empty bar still gives
     * this much.
     */
    public static double minPower = 0.05;
    /** Scale of the power value (PowerMeter) and of the stroke length (ShotAnimator). */
    public static double powerScale = 1.0;
    /** Rotation scale for fine aiming. */
    public static final double FINE_FACTOR = 0.25;

    public final GameView view;
    public final Bitmap bitmap;
    /** The view's two rotate buttons, null in full screen. */
    public final TouchButton leftButton, rightButton;
    public final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public volatile Ball cueBall;
    /** A ball locked on from the long-touch dialog, or null. */
    public volatile Ball target;
    /** Shot direction in degrees, in [-180, 180]. */
    public volatile double angle;
    /** Angle of the last touch seen from the cue ball, for drag rotation. */
    public volatile double touchAngle;
    /** Stroke: pull-back distance of the tip, its limit, its return speed and current velocity. */
    public volatile double position, limit, speed, velocity;
    /** Set while the computer shows its aim; the cue is hidden on its turn otherwise. */
    public volatile boolean aiming;
    /** The cue changed and needs full redraws; cleared once the stroke is over. */
    public volatile boolean needsRedraw = true;
    /** The aim changed and the guide line must be recomputed. */
    public volatile boolean moved = true;
    public volatile boolean guideOff;
    /** Power derived from the power bar (PowerMeter writes it). */
    public volatile double powerValue;
    /** The last three drag rotation steps, averaged by GameView. */
    public final double[] samples = new double[3];
    public int sampleIndex;
    public float guideX, guideY;

    public CueController(GameView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
        this.leftButton = view.leftButton;
        this.rightButton = view.rightButton;
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.argb(160, 255, 255, 255));
        guidePaint.setStrokeWidth(view.linePaint.getStrokeWidth() * 0.6f);
    }

    /**
     * Makes the ball the one the cue shoots (in the free pyramid any ball may be it).
     */
    public void setCueBall(Ball ball) {
        if (ball == null) return;
        Ball old = cueBall;
        if (old != null) old.isCueBall = false;
        ball.isCueBall = true;
        cueBall = ball;
        view.cueBall = ball;
        moved = true;
        needsRedraw = true;
    }

    public void setAngle(double a) {
        angle = PoolUtils.normalizeAngle(a);
        moved = true;
        needsRedraw = true;
    }

    /** Angle in degrees of the point (x, y) seen from the cue ball's centre. */
    public double angleAt(float x, float y) {
        return PoolUtils.angleOfVector(x - cueBall.centerX, y - cueBall.centerY);
    }

    /**
     * Points the cue at (x, y). The point also becomes the touch angle, so a drag that goes on from
     * it (legacy controls point at the press) turns the cue from there.
     */
    public void pointAt(float x, float y) {
        setAngle(touchAngle = angleAt(x, y));
    }

    /**
     * Turns the cue by a held rotate button: the step grows with the time it is held.
     */
    public void rotateWith(TouchButton button, int direction) {
        button.progress++;
        double step = Math.min(0.02 + button.progress * 0.004, 1.0);
        setAngle(angle + direction * step);
    }

    /** Locks on the ball at (x, y) and aims straight at it. */
    public void lockOn(float x, float y) {
        Ball ball = view.findBallAt(x, y, view.selectRadius, false);
        if (ball == null) return;
        target = ball;
        pointAt((float) ball.centerX, (float) ball.centerY);
    }

    /**
     * Aims so that the ball runs straight into its nearest pocket: at the point one diameter
     * behind the ball on the pocket's line.
     */
    public void setTargetBall(Ball ball) {
        Pocket pocket = null;
        double best = Double.MAX_VALUE;
        for (Object o : view.table.pockets) {
            Pocket p = (Pocket) o;
            double d = ball.distanceSqTo(p.posX, p.posY);
            if (d < best) {
                best = d;
                pocket = p;
            }
        }
        if (pocket == null) return;
        target = ball;
        double dx = pocket.posX - ball.centerX, dy = pocket.posY - ball.centerY;
        double len = Math.max(PoolUtils.magnitude(dx, dy), 1e-9);
        double gx = ball.centerX - dx / len * Ball.BALL_DIAMETER;
        double gy = ball.centerY - dy / len * Ball.BALL_DIAMETER;
        pointAt((float) gx, (float) gy);
    }

    /**
     * Where the cue ball's centre stops along the shot line: at the first ball it would touch or
     * at the cushion.
     */
    private void updateGuide() {
        Ball cb = cueBall;
        double ux = Math.cos(Math.toRadians(angle)), uy = Math.sin(Math.toRadians(angle));
        double cx = cb.centerX, cy = cb.centerY, r = Ball.BALL_RADIUS;
        double t = Double.MAX_VALUE;
        if (ux > 0) t = Math.min(t, (BoardView.boardRight - r - cx) / ux);
        if (ux < 0) t = Math.min(t, (BoardView.boardLeft + r - cx) / ux);
        if (uy > 0) t = Math.min(t, (BoardView.boardBottom - r - cy) / uy);
        if (uy < 0) t = Math.min(t, (BoardView.boardTop + r - cy) / uy);
        for (Ball b : view.balls) {
            if (b == cb || b.pocketed) continue;
            double dx = b.centerX - cx, dy = b.centerY - cy;
            double along = dx * ux + dy * uy;
            double offSq = dx * dx + dy * dy - along * along;
            if (along > 0 && offSq < Ball.CONTACT_DIST_SQ) {
                t = Math.min(t, along - Math.sqrt(Ball.CONTACT_DIST_SQ - offSq));
            }
        }
        t = Math.max(t, 0);
        guideX = (float) (cx + ux * t);
        guideY = (float) (cy + uy * t);
        moved = false;
    }

    /**
     * Draws the guide line and the cue stick pulled back by {@link #position}. Nothing is drawn
     * while balls roll, or on the computer's turn before it shows its aim.
     */
    public void draw(Canvas canvas, Paint paint) {
        Ball cb = cueBall;
        if (cb == null || cb.pocketed || view.hasMovingBalls()) return;
        if (view.isComputerTurn() && !aiming) return;

        float cx = (float) cb.centerX, cy = (float) cb.centerY;
        if (!guideOff && PoolUtils.hasAimingLines() && position == 0) {
            if (moved) updateGuide();
            canvas.drawLine(cx, cy, guideX, guideY, guidePaint);
            canvas.drawCircle(guideX, guideY, (float) Ball.BALL_RADIUS, guidePaint);
        }

        // The stick's tip is at the bitmap's right end, a small gap behind the ball.
        float tip = (float) (Ball.BALL_RADIUS * 1.2 + position);
        canvas.save();
        canvas.rotate((float) angle, cx, cy);
        canvas.drawBitmap(bitmap, cx - tip - bitmap.getWidth(), cy - bitmap.getHeight() * 0.5f, paint);
        canvas.restore();
    }
}
