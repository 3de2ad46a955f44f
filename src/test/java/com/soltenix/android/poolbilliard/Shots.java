package com.soltenix.android.poolbilliard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import R.GameView;

/** For the shot tests: a game begun from the main menu, touches, and frames drawn as a screen does. */
final class Shots {
    private Shots() {
    }

    /** A new start of the program with these settings (MyPrefs key, value, ...), then "Play". */
    static GameView begin(Object... settings) {
        GameActivity.appSetupDone = false;
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit();
        prefs.putInt("instVersionCode", 31);
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) prefs.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else prefs.putInt((String) settings[i], (Integer) settings[i + 1]);
        }
        prefs.commit();
        GameActivity activity = Games.start();
        Games.click(activity, R.id.button4Play);
        return activity.gameView;
    }

    static void send(GameView view, int action, double x, double y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, (float) x, (float) y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch: down at the first point, moved through the next ones, lifted at the last. */
    static void touch(GameView view, double... xy) {
        int n = xy.length;
        send(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < n; i += 2) send(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        send(view, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1]);
    }

    /** A 60 Hz frame: 16 ms pass, then the window is drawn if the game view is invalid (Robolectric draws none). */
    static void frame(GameView view) throws InterruptedException {
        long start = System.nanoTime();
        Games.idle(16);
        while (System.nanoTime() - start < 16_000_000L) Thread.sleep(1);
        if (view.isDirty()) {
            View root = view.getRootView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Frames until the shot thread ends the turn, each once that thread waits for it (bounded). */
    static void play(GameView view, Runnable eachFrame) throws InterruptedException {
        Thread shot = view.workers.shotThread;
        for (int frame = 0; shot != null && shot.isAlive() && frame < 3000; frame++) {
            frame(view);
            for (int i = 0; i < 2000 && shot.isAlive()
                    && !(shot.getState() == Thread.State.WAITING && !view.drawn); i++) Thread.sleep(1);
            eachFrame.run();
        }
    }
}
