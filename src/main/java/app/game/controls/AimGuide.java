package app.game.controls;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.billiards.ball.Ball;
import R.GameView;

/**
 * The ball-in-hand hint: four arrows around the cue ball (GameActivity lays them out in
 * GameView.arrowBitmaps/arrowOffsets) that pulse until the ball is moved or shot.
 */
public final class AimGuide {
    /** Frames of pulsing; the arrows then stay still. */
    public static final int PULSE_FRAMES = 180;

    public final GameView view;
    /** Frames drawn since the last shot (GameView resets it). */
    public int frame;

    public AimGuide(GameView view) {
        this.view = view;
    }

    /**
     * Returns true while the arrows still pulse, so the caller keeps redrawing.
     */
    public boolean draw(Canvas canvas, Paint paint) {
        Ball ball = view.cueBall;
        if (view.arrowBitmaps == null) return false;
        boolean pulsing = frame < PULSE_FRAMES;
        // The arrows move out and back by a fifth of a radius, twice a second at 60 frames/s.
        double shift = pulsing ? Ball.BALL_RADIUS * 0.2 * Math.sin(frame * Math.PI / 15.0) : 0;
        double[][] offsets = view.arrowOffsets;
        double[] dirX = {0, 0, 1, -1}, dirY = {-1, 1, 0, 0};
        for (int i = 0; i < 4; i++) {
            canvas.drawBitmap(view.arrowBitmaps[i],
                    (float) (ball.posX + offsets[i][0] + dirX[i] * shift),
                    (float) (ball.posY + offsets[i][1] + dirY[i] * shift), paint);
        }
        frame++;
        return pulsing;
    }
}
