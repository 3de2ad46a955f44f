package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import R.GameView;
import app.billiards.ball.Ball;
import app.game.controls.BoardView;

/** The rules a shot rests on, on the table GameView lays out; a step moves each ball once, as a frame of the shot thread. */
@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {
    private GameView view;
    private Ball cue, ball;

    @After
    public void newProcessNext() {
        GameActivity.appSetupDone = false;
    }

    private void begin(Object... settings) {
        view = Shots.begin(settings);
        Ball.TIME_STEP = 16 * 0.006375; // as GameView.onDraw sets it at 16 ms a frame
        cue = view.cueBall;
        ball = view.balls.get(1);
    }

    private static void place(Ball b, double x, double y, double vx, double vy) {
        b.moveTo(x - Ball.BALL_RADIUS, y - Ball.BALL_RADIUS);
        b.setVelocity(vx, vy);
    }

    /** Steps until the test is false (at most 50 steps); returns the velocity before the last step. */
    private double[] stepWhile(java.util.function.BooleanSupplier test, Ball b) {
        double[] v = new double[2];
        for (int i = 0; i < 50 && test.getAsBoolean(); i++) {
            v[0] = b.velX;
            v[1] = b.velY;
            for (Ball each : view.balls) each.updatePhysics();
        }
        return v;
    }

    @Test
    public void ballsMeetWithAnImpulseAlongTheLineOfCentres() {
        begin("game_rules", 1);
        // Head on: the cue ball stops, the ball goes on with 99 % of its speed (less the cloth).
        place(ball, 400, 120, 0, 0);
        place(cue, 300, 120, 100, 0);
        double before = stepWhile(() -> ball.speedSq == 0, cue)[0];
        assertEquals(0, Math.sqrt(cue.speedSq), 1e-6);
        assertEquals(0.99 * Ball.FRICTION_BASE * before, ball.velX, 1e-6);
        assertEquals(0, ball.velY, 1e-9);
        assertSame(cue, ball.lastHitter);
        assertSame(ball, cue.lastHitter);

        // A cut: the two leave at right angles, the ball along the line of centres.
        place(ball, 400, 300, 0, 0);
        place(cue, 300, 300 + Ball.BALL_RADIUS, 100, 0);
        stepWhile(() -> ball.speedSq == 0, cue);
        assertEquals(0, cue.velX * ball.velX + cue.velY * ball.velY, 1e-6);
        assertEquals(-30, Math.toDegrees(Math.atan2(ball.velY, ball.velX)), 0.5);
    }

    @Test
    public void cushionsAndJawsSendTheBallBack() {
        begin("game_rules", 1);
        // A rail mirrors the velocity across itself and keeps 90 % of the speed.
        place(cue, 100, 300, -100, -50);
        double[] v = stepWhile(() -> cue.velX < 0, cue);
        assertEquals(0.9 * Ball.FRICTION_BASE * -v[0], cue.velX, 1e-6);
        assertEquals(0.9 * Ball.FRICTION_BASE * v[1], cue.velY, 1e-6);

        // A jaw of a middle pocket sends a ball that runs at it back the way it came.
        double[] jaw = BoardView.topPocketLeftJaw;
        place(cue, jaw[0] + 40, jaw[1] + 40, -50, -50);
        stepWhile(() -> cue.velX < 0, cue);
        assertTrue(cue.velX > 0);
        assertEquals(cue.velX, cue.velY, 1e-6);
    }

    @Test
    public void aBallOverAPocketDrops() {
        begin("game_rules", 1);
        // Into the top-left corner, and straight up into the top middle pocket.
        double[][] starts = {{BoardView.boardLeft + 40, BoardView.boardTop + 40, -100, -100},
                {(BoardView.topPocketLeftJaw[0] + BoardView.topPocketRightJaw[0]) / 2, 150, 0, -100}};
        for (int pocket = 0; pocket < 2; pocket++) {
            Ball b = view.balls.get(1 + pocket);
            double[] s = starts[pocket];
            place(b, s[0], s[1], s[2], s[3]);
            stepWhile(() -> !b.pocketed, b);
            assertTrue(b.pocketed && b.disabled && b.animating);
            assertEquals(pocket, b.pocket.pocketId);
            assertEquals(0, b.speedSq, 0);
        }
    }

    @Test
    public void frictionStopsTheBallsAndGameSpeedChangesIt() {
        int[] steps = new int[2];
        for (int speed = 1; speed <= 3; speed += 2) {
            begin("game_rules", 1, "game_speed", speed);
            double keep = Ball.FRICTION_BASE * Ball.FRICTION_BASE;
            // Each step keeps the same share of the speed; below the stop speed the ball rests.
            place(cue, 100, 100, 40, 0);
            double last = cue.speedSq;
            while (cue.speedSq > 0 && steps[speed / 2]++ < 1000) {
                last = cue.speedSq;
                for (Ball each : view.balls) each.updatePhysics();
                if (cue.speedSq > 0) assertEquals(keep, cue.speedSq / last, 1e-9);
            }
            assertTrue(last < cue.stopSpeedSq && last / keep >= cue.stopSpeedSq);
            // A faster game loses more to the cloth per step, and less at the rails.
            place(cue, 100, 300, -100, 0);
            double[] v = stepWhile(() -> cue.velX < 0, cue);
            assertEquals((speed > 2 ? 0.99 : 0.9) * Ball.FRICTION_BASE * -v[0], cue.velX, 1e-6);
        }
        assertTrue(steps[1] < steps[0]);
    }
}
