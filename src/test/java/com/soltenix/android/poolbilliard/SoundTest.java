/*
 * Robolectric tests of sound effects and music through the shadowed SoundPool, MediaPlayer and
 * AudioManager that SoundManager holds as static fields. Table starts the activity and polls
 * frames until a condition holds; each check is of a recorded playback, a queue, or a player
 * state, never of real audio. Effects are checked for a shot and a won game, then checked absent
 * once sound is switched off. Music is followed through stop and resume of the activity and the
 * music switch. Volume keys are checked against the stream volume and volumeFraction.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import app.ads.PoolUtils;
import audio.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /**
     * A full key press, down then up, followed by 2 s of looper time so the key handling and
     * anything it posts finish.
     */
    static void press(GameActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Games.idle(2000);
    }

    @Test
    public void aShotPlaysItsSounds() {
        GameActivity activity = Table.start();
        // The warm-up playback shows the pool has loaded before any shot.
        assertTrue("the loaded pool plays its warm-up sound", Table.waitFor(() -> Table.played(R.raw.normal)));
        Games.click(activity, R.id.button4Play);
        Table.shoot(activity);
        assertTrue("stroke and ball contacts", Table.framesUntil(activity,
                () -> Table.played(R.raw.shoot) && Table.played(R.raw.hit)));
    }

    @Test
    public void aWonGamePlaysTheWinSound() {
        GameActivity activity = Table.start();
        Games.click(activity, R.id.button4Play);
        // The program's own end of a game; the clock moves in small steps, as a queued sound is
        // dropped once it is older than its limit.
        activity.gameView.gameEnded = true;
        // Ends the turn with the game flagged over, as the program's own end-of-game path does.
        activity.gameView.endTurn();
        assertTrue(activity.gameView.playerWon);
        assertTrue(Table.framesUntil(activity, () -> Table.played(R.raw.win)));
    }

    @Test
    public void soundOffInTheSettingsPlaysNone() {
        GameActivity activity = Table.start();
        Games.click(activity, R.id.button4Play);
        press(activity, KeyEvent.KEYCODE_MENU);
        Games.click(activity, R.id.checkboxEnableSound);
        assertFalse(PoolUtils.prefs.getBoolean("is_sound_on", true));
        press(activity, KeyEvent.KEYCODE_BACK);
        // Drops the playbacks recorded so far, such as the warm-up, so only the shot's are
        // counted.
        shadowOf(SoundManager.soundPool).clearPlayed();
        Table.shoot(activity);
        // Waiting until an object ball moves proves contact happened; the 200 ms after it give any
        // queued sound time to reach the pool.
        assertTrue(Table.framesUntil(activity, () -> Table.objectBallMoves(activity)));
        Table.sleep(200);
        assertTrue(SoundManager.soundPlayerThread.requestQueue.isEmpty());
        assertTrue(shadowOf(SoundManager.soundPool).getResourcePlaybacks(R.raw.shoot).isEmpty());
        assertTrue(shadowOf(SoundManager.soundPool).getResourcePlaybacks(R.raw.hit).isEmpty());
    }

    @Test
    public void musicPlaysWhileTheGameIsInFront() {
        ActivityController<GameActivity> controller = Table.startController();
        GameActivity activity = controller.get();
        assertTrue("music starts", Table.waitFor(SoundTest::musicPlaying));
        assertTrue(SoundManager.musicPlayer.isLooping());
        MediaPlayer player = SoundManager.musicPlayer;
        controller.pause().stop();
        Games.idle(600);
        assertTrue("music stops after stop", Table.waitFor(() -> !shadowOf(player).isReallyPlaying()));
        controller.start().resume();
        Games.idle(100);
        assertTrue("music goes on after resume", Table.waitFor(SoundTest::musicPlaying));
        MediaPlayer again = SoundManager.musicPlayer;
        press(activity, KeyEvent.KEYCODE_MENU);
        Games.click(activity, R.id.checkboxEnableMusic);
        // The music switch stores "off" as the track.
        assertEquals("off", PoolUtils.prefs.getString("music_track", null));
        assertTrue("the switch stops it", Table.waitFor(() -> !shadowOf(again).isReallyPlaying()));
    }

    @Test
    public void volumeKeysSetTheEffectVolume() {
        GameActivity activity = Table.start();
        AudioManager audio = SoundManager.audioManager;
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // One volume-up press puts the music stream at 10, and the effect volume becomes 10 of 15.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(10 / 15f, SoundManager.volumeFraction, 1e-6);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Two presses down give 8 of 15.
        assertEquals(8 / 15f, SoundManager.volumeFraction, 1e-6);
    }

    /**
     * Music counts as playing only when a player exists, is prepared, and reports playing.
     */
    static boolean musicPlaying() {
        return SoundManager.musicPlayer != null && SoundManager.musicPrepared && SoundManager.musicPlayer.isPlaying();
    }
}
