package com.soltenix.android.poolbilliard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import R.GameView;
import app.billiards.ball.Ball;
import app.billiards.ball.Pocket;
import app.billiards.ball.CollisionFinder;

/** Games played through the rules, for RulesTest and GameEndTest. */
final class Play {
    private Play() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Starts with a rule set and settings ("key", value pairs), then clicks a main-menu button. */
    static GameView start(int rules, int button, Object... settings) {
        SharedPreferences.Editor e = prefs().edit().putInt("game_rules", rules)
            .putBoolean("is_fullscreen", false).putInt("instVersionCode", 30);
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) e.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else if (settings[i + 1] instanceof Long) e.putLong((String) settings[i], (Long) settings[i + 1]);
            else e.putInt((String) settings[i], (Integer) settings[i + 1]);
        }
        e.commit();
        GameActivity.appSetupDone = false; // the settings are read once a process
        GameActivity activity = Games.start();
        Games.click(activity, button);
        return activity.gameView;
    }

    static Ball ball(GameView v, int id) {
        for (Ball b : v.balls) if (b.id == id) return b;
        return null;
    }

    /** A shot as the simulation plays it: the cue ball meets first (or nothing), pots fall, the turn ends. */
    static void shot(GameView v, Ball first, Ball... pots) {
        v.turnActive = true;
        for (Ball b : v.balls) b.inHand = false;
        v.currentPlayer.shotCount++;
        v.isBreakShot = CollisionFinder.breakPending;
        Ball cue = v.cueBall;
        if (first != null) {
            first.resolveCollision(cue);
            CollisionFinder.breakPending = false;
        }
        for (Ball b : pots) {
            if (first != null && b != first && b != cue) b.resolveCollision(first);
            b.pocketed = b.disabled = true;
            b.pocket = (Pocket) v.table.pockets.get(0);
            b.planPocketPath();
        }
        v.endTurn();
        Games.idle(500);
    }

    /** Draws frames as the screen does while a ball falls into a pocket. */
    static void frames(GameView v) {
        Canvas c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 300 && v.hasMovingBalls(); i++) {
            v.draw(c);
            Games.idle(16);
        }
    }

    /** A touch held for the given time, moved by dx before it is lifted. */
    static void touch(View v, double x, double y, float dx, long millis) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        Games.idle(millis);
        if (dx != 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_MOVE, (float) x + dx, (float) y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, (float) x + dx, (float) y, 0));
        Games.idle(100);
    }
}
