/*
 * Test helpers that bring the game activity up under Robolectric from a reset static state and
 * then drive it. startController clears the sound and ad statics, writes the preferences and
 * stream volume, builds the activity, and waits until the sound pool holds its ids. It then
 * reports each of the five sounds as loaded, and start returns the activity it built. The other
 * helpers press the shoot button, draw frames until a condition holds, and poll the pool or the
 * program's threads with short real sleeps.
 */
package com.soltenix.android.poolbilliard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.ads.AdManager;
import app.billiards.ball.Ball;
import audio.SoundManager;

import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Helpers of the sound and ads tests: a device with volume and media, shots, frames. */
final class Table {
    private Table() {
    }

    /** Starts a windowed install that has run before (music stream 9 of 15); the pool reports its loads. */
    static GameActivity start() {
        return startController().get();
    }

    static ActivityController<GameActivity> startController() {
        // statics outlive a test; a new process starts with these
        GameActivity.appSetupDone = false;
        // The old player thread is interrupted before its statics are nulled, so it is asked to
        // stop first.
        if (SoundManager.soundPlayerThread != null) SoundManager.soundPlayerThread.interrupt();
        SoundManager.soundPlayerThread = null;
        SoundManager.soundPool = null;
        SoundManager.loadedCount = 0;
        java.util.Arrays.fill(SoundManager.soundIds, 0);
        SoundManager.musicPlayer = null;
        SoundManager.audioManager = null;
        SoundManager.musicPrepared = false;
        SoundManager.musicRestartPending = true;
        AdManager.adShowing = false;
        AdManager.lastShowTime = 0;
        AdManager.failCount = 0;
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("instVersionCode", 31)
                .putBoolean("is_fullscreen", false).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(3, 9, 0);
        // Every media source reports a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Games.idle(3000);
        // This waits until the pool exists and the fifth sound id is set, so the loads reported
        // below have ids to match.
        waitFor(() -> SoundManager.soundPool != null && SoundManager.soundIds[4] != 0);
        ShadowSoundPool pool = shadowOf(SoundManager.soundPool);
        for (int id : new int[] {R.raw.shoot, R.raw.hit, R.raw.pocket, R.raw.win, R.raw.normal})
            pool.notifyResourceLoaded(id, true);
        return controller;
    }

    /** Presses the shoot button of the table. */
    static void shoot(GameActivity activity) {
        // Using the centre of the button's area keeps both touch events inside it.
        float x = activity.gameView.shootButton.area.centerX(), y = activity.gameView.shootButton.area.centerY();
        long t = SystemClock.uptimeMillis();
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, at the same point, as a tap.
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws frames, as the display would, until the condition holds (at most about 20 s). */
    static boolean framesUntil(GameActivity activity, BooleanSupplier condition) {
        // An 800x480 off-screen bitmap serves as the drawing target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Games.idle(20);
            activity.gameView.draw(canvas);
            // The real sleep gives the program's own threads time to run between frames.
            sleep(10);
        }
        // The condition is checked again, so a timeout returns false.
        return condition.getAsBoolean();
    }

    /**
     * Returns true if any ball other than the cue ball has a speedSq above zero, and false for an
     * empty list.
     */
    static boolean objectBallMoves(GameActivity activity) {
        for (Ball ball : activity.gameView.balls)
            if (ball != activity.gameView.cue.cueBall && ball.speedSq > 0) return true;
        return false;
    }

    /** Whether the pool played the sound (its list may grow while read). */
    static boolean played(int resId) {
        // Reads are retried with no limit until one finishes without the list changing.
        while (true) {
            try {
                return shadowOf(SoundManager.soundPool).wasResourcePlayed(resId);
            } catch (ConcurrentModificationException e) {
            }
        }
    }

    /** Waits for the program's threads, at most 10 s. */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) sleep(10);
        return condition.getAsBoolean();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so the test fails instead of going on.
            throw new AssertionError(e);
        }
    }
}
