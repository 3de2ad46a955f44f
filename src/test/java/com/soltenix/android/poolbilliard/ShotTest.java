package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import R.GameView;
import app.billiards.ball.Ball;
import app.game.controls.BoardView;
import app.game.controls.PowerMeter;
import app.game.controls.SpinControl;

/** Aim and shoot in a single-player game begun from the main menu: cue, power bar, shot, turn end. */
@RunWith(RobolectricTestRunner.class)
public class ShotTest {

    @Test
    public void aStraightShotAtABallPotsIt() throws Exception {
        // Full screen with the power bar on the right, the aiming wheel and tap to aim.
        GameView view = Shots.begin("game_rules", 1, "is_fullscreen", true, "loc_strengthbar", 1,
                "aiming_wheel", true, "tap_to_aim", true);
        Ball cue = view.cueBall, ball = view.balls.get(1);
        // The ball 70 px from the bottom-left corner, the cue ball 100 px behind it on the diagonal.
        double r = Ball.BALL_RADIUS;
        ball.moveTo(BoardView.boardLeft + 70 - r, BoardView.boardBottom - 70 - r);
        cue.moveTo(BoardView.boardLeft + 170 - r, BoardView.boardBottom - 170 - r);
        Shots.frame(view);
        Shots.screenshot(view, "shot-pot-before");

        // Dragging the wheel turns the cue; a tap on the ball aims at it.
        double wx = SpinControl.touchArea.centerX(), wy = SpinControl.touchArea.centerY();
        Shots.touch(view, MotionEvent.ACTION_DOWN, wx, wy);
        for (int i = 1; i <= 4; i++) Shots.touch(view, MotionEvent.ACTION_MOVE, wx, wy + 10 * i);
        Shots.touch(view, MotionEvent.ACTION_UP, wx, wy + 40);
        assertNotEquals(0.0, view.cue.angle, 0.1);
        Shots.touch(view, MotionEvent.ACTION_DOWN, ball.centerX, ball.centerY);
        Shots.touch(view, MotionEvent.ACTION_UP, ball.centerX, ball.centerY);
        assertEquals(135.0, view.cue.angle, 0.1);

        // Pulling the bar down to half and letting go strikes.
        PowerMeter bar = view.powerControl;
        assertTrue(bar.barX > BoardView.centerX);
        double bx = bar.barRect.centerX(), by = bar.barTop + 5;
        Shots.touch(view, MotionEvent.ACTION_DOWN, bx, by);
        Shots.touch(view, MotionEvent.ACTION_MOVE, bx, by + bar.barHeight * 0.5);
        Shots.touch(view, MotionEvent.ACTION_UP, bx, by + bar.barHeight * 0.5);
        assertTrue(view.turnActive);
        Shots.play(view, () -> { });
        Shots.screenshot(view, "shot-pot-after");

        assertTrue(ball.pocketed);
        assertEquals(5, ball.pocket.ballId);
        assertFalse(cue.pocketed);
        assertFalse(view.hasMovingBalls());
        assertFalse(view.turnActive);
    }

    @Test
    public void aShotIntoACushionComesBack() throws Exception {
        // An install from before version 16: windowed, with rotate buttons, the power bar beside
        // the table, a shoot button, and a press on the table points the cue at the finger.
        GameView view = Shots.begin("game_rules", 1, "instVersionCode", 14);
        Ball cue = view.cueBall;

        // A held rotate button turns the cue a little on every frame.
        double lx = view.leftButton.area.centerX(), ly = view.leftButton.area.centerY();
        Shots.touch(view, MotionEvent.ACTION_DOWN, lx, ly);
        for (int i = 0; i < 10; i++) Shots.frame(view);
        Shots.touch(view, MotionEvent.ACTION_UP, lx, ly);
        assertTrue(view.cue.angle < -0.1);

        // A press above the cue ball points the cue up; dragging on turns it with the finger, left.
        double cx = cue.centerX, cy = cue.centerY;
        Shots.touch(view, MotionEvent.ACTION_DOWN, cx, cy - 100);
        assertEquals(-90.0, view.cue.angle, 0.5);
        for (int a = 100; a <= 200; a += 10) {
            double rad = Math.toRadians(Math.min(a, 180));
            Shots.touch(view, MotionEvent.ACTION_MOVE, cx + 100 * Math.cos(rad), cy - 100 * Math.sin(rad));
        }
        Shots.touch(view, MotionEvent.ACTION_UP, cx - 100, cy);
        assertEquals(180.0, Math.abs(view.cue.angle), 0.5);

        // A low power from the bar, then the shoot button.
        PowerMeter bar = view.powerControl;
        double bx = bar.barRect.centerX(), by = bar.barTop + bar.barHeight * 0.88;
        Shots.touch(view, MotionEvent.ACTION_DOWN, bx, by);
        Shots.touch(view, MotionEvent.ACTION_UP, bx, by);
        assertEquals(0.12, PowerMeter.powerFraction, 0.01);
        Shots.screenshot(view, "shot-cushion-before");
        double sx = view.menuButton.area.centerX(), sy = view.menuButton.area.centerY();
        Shots.touch(view, MotionEvent.ACTION_DOWN, sx, sy);
        Shots.touch(view, MotionEvent.ACTION_UP, sx, sy);
        final double[] minX = {cue.posX};
        Shots.play(view, () -> minX[0] = Math.min(minX[0], cue.posX));
        Shots.screenshot(view, "shot-cushion-after");

        assertTrue(minX[0] < BoardView.boardLeft + Ball.BALL_RADIUS);
        assertTrue(cue.posX > minX[0] + Ball.IMPULSE_SCALE);
        assertFalse(view.turnActive);
    }
}
