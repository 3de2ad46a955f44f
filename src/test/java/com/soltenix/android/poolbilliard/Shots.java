package com.soltenix.android.poolbilliard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;

import R.GameView;

/** Helpers of the shot tests: a game begun from the main menu, touches, and frames drawn as a screen does. */
final class Shots {
    private Shots() {
    }

    /**
     * Begins a single-player game as a user does, the program started anew with the given settings
     * (pairs of a MyPrefs key and its value) stored by an earlier run.
     */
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

    static void touch(GameView view, int action, double x, double y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, (float) x, (float) y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One frame of a 60 Hz screen: 16 ms pass, and the window is drawn if the game view asked for it
     * (Robolectric's own traversals do not draw: its window has no valid surface).
     */
    static void frame(GameView view) throws InterruptedException {
        long start = System.nanoTime();
        Games.idle(16);
        while (System.nanoTime() - start < 16_000_000L) Thread.sleep(1);
        if (view.isDirty()) {
            View root = view.getRootView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Draws frames until the shot thread has ended the turn; after each frame it waits (bounded)
     * until the shot thread waits for the next one, and then runs eachFrame.
     */
    static void play(GameView view, Runnable eachFrame) throws InterruptedException {
        Thread shot = view.workers.calcThread;
        for (int frame = 0; shot != null && shot.isAlive() && frame < 3000; frame++) {
            frame(view);
            for (int i = 0; i < 2000 && shot.isAlive()
                    && !(shot.getState() == Thread.State.WAITING && !view.drawn); i++) Thread.sleep(1);
            eachFrame.run();
        }
    }

    /** With -Dscreenshots (and -Drobolectric.graphicsMode=NATIVE), writes the screen to target/NAME.png. */
    static void screenshot(GameView view, String name) throws Exception {
        if (!Boolean.getBoolean("screenshots")) return;
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
