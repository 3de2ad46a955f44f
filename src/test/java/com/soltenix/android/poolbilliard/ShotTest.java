package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.After;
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

    @After
    public void newProcessNext() {
        GameActivity.appSetupDone = false;
    }

    @Test
    public void aStraightShotAtABallPotsIt() throws Exception {
        // Full screen with the power bar on the right, the aiming wheel and tap to aim.
        GameView view = Shots.begin("game_rules", 1, "is_fullscreen", true, "loc_strengthbar", 1,
                "aiming_wheel", true, "tap_to_aim", true);
        Ball cue = view.cueBall, ball = view.balls.get(1);
        // The ball 70 px from the bottom-left corner, the cue ball 100 px behind it on the diagonal.
        double r = Ball.BALL_RADIUS, left = BoardView.boardLeft, bottom = BoardView.boardBottom;
        ball.moveTo(left + 70 - r, bottom - 70 - r);
        cue.moveTo(left + 170 - r, bottom - 170 - r);
        Shots.frame(view);

        // Dragging the wheel turns the cue; a tap on the ball aims at it.
        double wx = SpinControl.touchArea.centerX(), wy = SpinControl.touchArea.centerY();
        Shots.touch(view, wx, wy, wx, wy + 10, wx, wy + 20, wx, wy + 30, wx, wy + 40);
        assertNotEquals(0.0, view.cue.angle, 0.1);
        Shots.touch(view, ball.centerX, ball.centerY);
        assertEquals(135.0, view.cue.angle, 0.1);

        // Pulling the bar (right of the table) down to half and letting go strikes.
        PowerMeter bar = view.powerControl;
        assertTrue(bar.barX > BoardView.centerX);
        double bx = bar.barRect.centerX(), by = bar.barTop + 5;
        Shots.touch(view, bx, by, bx, by + bar.barHeight * 0.5);
        assertTrue(view.turnActive);
        Shots.play(view, () -> { });

        assertTrue(ball.pocketed);
        assertEquals(5, ball.pocket.pocketId);
        assertFalse(cue.pocketed);
        assertFalse(view.hasMovingBalls());
        assertFalse(view.turnActive);
    }

    @Test
    public void aShotIntoACushionComesBack() throws Exception {
        // An install older than version 16: windowed, with rotate buttons, the bar beside the table,
        // a shoot button, and a press on the table points the cue at the finger.
        GameView view = Shots.begin("game_rules", 1, "instVersionCode", 14);
        Ball cue = view.cueBall;

        // A held rotate button turns the cue a little on every frame.
        double lx = view.leftButton.area.centerX(), ly = view.leftButton.area.centerY();
        Shots.send(view, MotionEvent.ACTION_DOWN, lx, ly);
        for (int i = 0; i < 10; i++) Shots.frame(view);
        Shots.send(view, MotionEvent.ACTION_UP, lx, ly);
        assertTrue(view.cue.angle < -0.1);

        // A press above the cue ball points the cue up, a drag on to its left turns it with the finger.
        double cx = cue.centerX, cy = cue.centerY;
        double[] drag = new double[24];
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(Math.min(90 + 10 * i, 180));
            drag[2 * i] = cx + 100 * Math.cos(a);
            drag[2 * i + 1] = cy - 100 * Math.sin(a);
        }
        Shots.touch(view, drag);
        assertEquals(180.0, Math.abs(view.cue.angle), 0.5);

        // A low power from the bar, then the shoot button.
        PowerMeter bar = view.powerControl;
        Shots.touch(view, bar.barRect.centerX(), bar.barTop + bar.barHeight * 0.88);
        assertEquals(0.12, PowerMeter.powerFraction, 0.01);
        Shots.touch(view, view.shootButton.area.centerX(), view.shootButton.area.centerY());
        final double[] minX = {cue.posX};
        Shots.play(view, () -> minX[0] = Math.min(minX[0], cue.posX));

        assertTrue(minX[0] < BoardView.boardLeft + Ball.BALL_RADIUS);
        assertTrue(cue.posX > minX[0] + Ball.BALL_DIAMETER);
        assertFalse(view.turnActive);
    }
}
