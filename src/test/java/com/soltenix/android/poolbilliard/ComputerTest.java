package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import R.GameView;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.billiards.ball.Pocket;
import app.game.controls.BoardView;

/** The game against the computer, started from the main menu as a user starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComputerTest {
    static GameView game;

    /** Leaves no thread or drawing mode behind for the next test class. */
    @After
    public void stop() {
        game.workers.stopThreads();
        ShadowView.setUseRealDrawTraversals(false);
        GameActivity.appSetupDone = false;
    }

    /** Main menu, "against the computer", then a difficulty button; rule set and first move as saved settings. */
    static GameView play(int rules, int firstMove, int difficulty) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putInt("game_rules", rules)
                .putInt("first_move", firstMove).putBoolean("tap_to_aim", true).commit();
        // The settings are read into statics once per process: set them for the later tests too.
        PoolUtils.gameRules = rules;
        PoolUtils.firstMove = firstMove;
        PoolUtils.tapToAim = true;
        // As on a display: the view is drawn when invalidated, one frame per 16 ms (the shot thread waits for frames).
        ShadowView.setUseRealDrawTraversals(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        GameActivity activity = Games.start();
        Games.click(activity, R.id.button4Options);
        activity.menuController.panelView.findViewById(difficulty).performClick();
        return game = activity.gameView;
    }

    /** Lets the program run until the condition holds (bounded). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Games.idle(50);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** No computer or shot thread runs and no ball moves. */
    static boolean settled(GameView g) {
        Thread ai = g.workers.aiThread, shot = g.workers.shotThread;
        return (ai == null || !ai.isAlive()) && (shot == null || !shot.isAlive()) && !g.hasMovingBalls();
    }

    static void touch(GameView g, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
            g.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The pocket nearest the cue ball. */
    static Pocket scratch(GameView g) {
        Pocket near = null;
        for (Object o : g.table.pockets) {
            Pocket p = (Pocket) o;
            if (near == null || g.cueBall.distanceSqTo(p.posX, p.posY) < g.cueBall.distanceSqTo(near.posX, near.posY)) near = p;
        }
        return near;
    }

    /** The human taps the pocket (tap to aim) and presses the shoot button: the cue ball drops in. */
    static void shootAt(GameView g, Pocket near) {
        touch(g, (float) near.posX, (float) near.posY);
        touch(g, g.shootButton.area.centerX(), g.shootButton.area.centerY());
    }

    static void screen(GameView g, String name) throws Exception {
        View root = g.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void computerBreaksAndPlaysItsTurnsAtHard() throws Exception {
        GameView g = play(2, 1, R.id.button_hard);
        double[][] rack = new double[g.balls.size()][];
        for (int i = 0; i < rack.length; i++) rack[i] = new double[] {g.balls.get(i).posX, g.balls.get(i).posY};
        assertSame(g.playerTwo, g.currentPlayer);
        waitFor(() -> settled(g) && !g.currentPlayer.isComputer);
        screen(g, "computer-hard-1");
        int moved = 0;
        for (int i = 0; i < rack.length; i++) {
            if (g.balls.get(i).posX != rack[i][0] || g.balls.get(i).posY != rack[i][1]) moved++;
        }
        assertTrue("the computer breaks: the cue ball moves", g.playerTwo.hitCount >= 1 && moved >= 1);
        // The human shoots until the turn passes; the computer then plans, strikes and hands the turn back.
        for (int turn = 2; turn <= 3; turn++) {
            int before = g.playerTwo.hitCount;
            for (int i = 0; i < 5 && g.playerTwo.hitCount == before; i++) {
                touch(g, g.shootButton.area.centerX(), g.shootButton.area.centerY());
                waitFor(() -> settled(g) && !g.currentPlayer.isComputer);
            }
            assertTrue(g.playerTwo.hitCount > before);
            screen(g, "computer-hard-" + turn);
        }
    }

    @Test
    public void withBallInHandTheComputerPlacesTheCueBallInTheKitchen() throws Exception {
        GameView g = play(2, 0, R.id.button_easy);
        Games.idle(2000);
        // A red behind the rack: from the spot the cue ball returns to, the rack hides it.
        Ball red = g.balls.get(2);
        red.moveTo(580, 130);
        double[] placed = new double[2];
        Thread watch = new Thread(() -> {
            while (g.playerTwo.hitCount == 0) {
                double x = g.cueBall.posX, y = g.cueBall.posY;
                if (g.currentPlayer.isComputer && g.playerTwo.hitCount == 0) {
                    placed[0] = x;
                    placed[1] = y;
                }
                Thread.yield();
            }
        });
        watch.setDaemon(true);
        watch.start();
        shootAt(g, scratch(g));
        waitFor(() -> g.playerTwo.hitCount == 1 && settled(g));
        watch.join(1000);
        screen(g, "computer-easy-in-hand");
        assertNotEquals("the cue ball was moved from its spot", g.cueSpot[0], placed[0], 1.0);
        assertTrue("in the kitchen", placed[0] >= BoardView.boardLeft && placed[0] + Ball.BALL_DIAMETER <= BoardView.leftZoneRight
                && placed[1] >= BoardView.boardTop && placed[1] + Ball.BALL_DIAMETER <= BoardView.boardBottom);
        for (Ball b : g.balls) {
            if (b.isCueBall) continue;
            double dx = b.posX - placed[0], dy = b.posY - placed[1];
            assertTrue("on a free spot", Math.sqrt(dx * dx + dy * dy) >= Ball.BALL_DIAMETER);
        }
    }

    @Test
    public void theGameEndIsCountedForItsDifficulty() throws Exception {
        GameView g = play(2, 0, R.id.button_easy);
        PoolUtils.resetBlackOnBreak = 0;
        Games.idle(2000);
        SharedPreferences prefs = PoolUtils.prefs;
        int played = prefs.getInt("nPlayed_easy", 0), won = prefs.getInt("nWon_easy", 0);
        // The human pots the black (straight in, near the pocket) before the groups are set: the computer wins.
        Pocket pocket = scratch(g);
        double toCentre = Math.atan2(BoardView.centerY - pocket.posY, BoardView.centerX - pocket.posX);
        double ux = Math.cos(toCentre), uy = Math.sin(toCentre), r = Ball.BALL_RADIUS;
        g.cueBall.moveTo(pocket.posX + 80 * ux - r, pocket.posY + 80 * uy - r);
        for (Ball b : g.balls) {
            if (b.isBlack) b.moveTo(pocket.posX + 40 * ux - r, pocket.posY + 40 * uy - r);
        }
        shootAt(g, pocket);
        waitFor(() -> g.gameEnded && settled(g));
        assertEquals(played + 1, prefs.getInt("nPlayed_easy", 0));
        assertEquals(won, prefs.getInt("nWon_easy", 0));
    }
}
