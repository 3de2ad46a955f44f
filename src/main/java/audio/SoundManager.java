/*
 * Static audio hub holding one looping MediaPlayer for background music, one SoundPool for five
 * short effects, and the music-stream volume that scales effect gain. Effects flow from playSound
 * through enqueueSound into the SoundPlayerThread queue. soundsUnavailable holds them back until
 * loadSounds has built the pool, all five loads have succeeded and the player thread is alive.
 * Music start, stop and release run as BackgroundTask runnables on short-lived threads or on the
 * main handler, coordinated through the shared musicPrepared and musicRestartPending flags.
 */
package audio;

import app.ads.BackgroundTask;
import app.ads.PoolUtils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.utils.App;

import java.io.IOException;

public abstract class SoundManager {
    // state
    public static volatile int currentVolume;
    /**
     * Effect gain base in 0..1, the music stream's current-to-maximum ratio; it stays 0, making
     * effects silent, until updateVolumeFraction first succeeds.
     */
    public static volatile float volumeFraction;
    public static long lastVolumeTime;
    public static int lastVolumeDirection;
    public static AudioManager audioManager;
    // music
    public static volatile MediaPlayer musicPlayer;
    public static volatile boolean musicPrepared;
    /**
     * Starts true so the first startMusicThread call launches the music task even when a player
     * already reports playing.
     */
    public static volatile boolean musicRestartPending = true;
    public static volatile long lastPositionTime;
    public static volatile int musicPosition;
    public static volatile boolean musicEnabled = true;
    public static Thread musicThread;
    public static Thread releaseMusicThread;
    public static final Object musicLock = new Object();
    public static final BackgroundTask musicTask = new BackgroundTask(3);
    public static final BackgroundTask musicStopTask = new BackgroundTask(4);
    public static final BackgroundTask releaseMusicTask = new BackgroundTask(5);
    // sound effects
    public static volatile boolean soundEnabled = true;
    public static volatile long lastSoundTime;
    public static volatile SoundPool soundPool;
    /**
     * Pool sample ids by effect index, filled by loadSounds in this order: 0 shoot, 1 hit, 2
     * pocket, 3 win, 4 normal.
     */
    public static final int[] soundIds = new int[5];
    /**
     * Per-effect lifetime in ms of a queued request; the player thread drops a request it takes
     * this long or later after it was queued.
     */
    public static final long[] soundDelays = new long[5];
    public static volatile int loadedCount;
    public static final Object soundLock = new Object();
    public static volatile SoundPlayerThread soundPlayerThread;
    public static final BackgroundTask loadSoundsTask = new BackgroundTask(6);
    public static final BackgroundTask releaseSoundsTask = new BackgroundTask(7);
    public static Thread loadSoundsThread;
    public static Thread releaseSoundsThread;

    /**
     * Takes a position only from a prepared player; otherwise the time still updates and the old
     * position is kept. Any throwable zeroes both values after logging.
     */
    public static void updateMusicPosition() {
        try {
            lastPositionTime = System.currentTimeMillis();
            if (musicPlayer != null && musicPrepared) musicPosition = musicPlayer.getCurrentPosition();
        } catch (Throwable e) {
            PoolUtils.logException("BilliardApp", e);
            lastPositionTime = 0;
            musicPosition = 0;
        }
    }

    public static void startMusic() throws IOException {
        // Acts only for track_1; an existing player is reset to idle so setDataSource can be
        // called on it again, otherwise a new player is created.
        if (PoolUtils.musicTrack.equals("track_1")) {
            if (musicPlayer != null) musicPlayer.reset();
            else musicPlayer = new MediaPlayer();
            musicPrepared = false;
            if (musicPlayer != null) {
                int trackResId = PoolUtils.musicTrack.equals("track_1") ? R.raw.billiard : 0;
                musicPlayer.setDataSource(App.appContext, (new Uri.Builder()).scheme("android.resource").authority(App.packageName).appendPath(String.valueOf(trackResId)).build());
                musicPlayer.setLooping(true);
                // Volume is musicVolume as a percentage clamped to [0, 1]: musicVolume 75 gives 0.75,
                // and 150 gives 1.0. The track factor is always 1 inside this branch.
                double volumeScale = PoolUtils.musicVolume / 100.0D;
                float musicVolume = (float) Math.min(Math.max(volumeScale * (PoolUtils.musicTrack.equals("track_1") ? 1.0D : 0.0D), 0.0D), 1.0D);
                musicPlayer.setVolume(musicVolume, musicVolume);
                // prepare blocks until the track can play and throws IOException to the caller on
                // failure, which leaves musicPrepared false.
                musicPlayer.prepare();
                musicPrepared = true;
            } else PoolUtils.logError("BilliardApp", "MediaPlayer is null");
        }
    }

    /**
     * Creates the pool only when none exists, then starts five asynchronous loads whose
     * completions SoundLoadListener counts, and makes sure a live player thread is bound to the
     * pool.
     */
    public static void loadSounds() {
        Context ctx = App.appContext;
        if (soundPool == null) {
            try {
                AudioAttributes attrs = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
                soundPool = (new SoundPool.Builder()).setMaxStreams(5).setAudioAttributes(attrs).build();
            } catch (Throwable e) {
                PoolUtils.logException("BilliardApp", e);
                soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
            }
            soundPool.setOnLoadCompleteListener(new SoundLoadListener());
        }
        soundIds[0] = soundPool.load(ctx, R.raw.shoot, 1);
        soundIds[1] = soundPool.load(ctx, R.raw.hit, 1);
        soundIds[2] = soundPool.load(ctx, R.raw.pocket, 1);
        soundIds[3] = soundPool.load(ctx, R.raw.win, 1);
        soundIds[4] = soundPool.load(ctx, R.raw.normal, 1);
        // A hit queued at time t is still played if the player thread takes it before t+100 ms;
        // the win effect gets 500 ms.
        soundDelays[0] = 200L;
        soundDelays[1] = 100L;
        soundDelays[2] = 200L;
        soundDelays[3] = 500L;
        soundDelays[4] = 200L;
        if (soundPlayerThread == null || !soundPlayerThread.isAlive()) {
            soundPlayerThread = new SoundPlayerThread(soundPool);
            soundPlayerThread.start();
        }
    }

    // true when sound effects cannot be played right now
    public static boolean soundsUnavailable() {
        return !soundEnabled || soundPool == null || loadedCount < 5 || soundPlayerThread == null || !soundPlayerThread.isAlive();
    }

    /**
     * Gain is volumeFraction*0.4, doubled for effect 0 and quadrupled for effect 3: at
     * volumeFraction 0.5 the base is 0.2, effect 0 gets 0.4 and effect 3 gets 0.8.
     */
    public static void playSound(int soundIndex) {
        try {
            // Requests made while effects are unavailable are discarded, not held until loading
            // finishes.
            if (soundsUnavailable()) return;
            float volume = volumeFraction * 0.4F;
            if (soundIndex == 3) volume *= 4.0F;
            else if (soundIndex == 0) volume *= 2.0F;
            // An out-of-range index makes enqueueSound throw, and the catch below only logs it.
            enqueueSound(volume, soundIndex);
        } catch (Throwable e) {
            PoolUtils.logException("BilliardApp", e);
        }
    }

    /**
     * Drops the queued effects and pauses the pool's streams. The pool stays loaded, since
     * loadSounds runs only once per activity.
     */
    public static void stopSound() {
        try {
            if (soundPlayerThread != null) soundPlayerThread.requestQueue.clear();
            if (soundPool != null) soundPool.autoPause();
        } catch (Throwable e) {
            PoolUtils.logException("BilliardApp", e);
        }
    }

    /**
     * Runs releaseMusicTask on a new max-priority thread unless the previous one is still alive.
     */
    public static void startMusicRelease() {
        try {
            if (releaseMusicThread == null || !releaseMusicThread.isAlive()) {
                releaseMusicThread = new Thread(releaseMusicTask, "RM");
                releaseMusicThread.setPriority(Thread.MAX_PRIORITY);
                releaseMusicThread.start();
            }
        } catch (Throwable e) {
            PoolUtils.logException("BilliardApp", e);
        }
    }

    public static void updateVolumeFraction() {
        try {
            if (audioManager == null) audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
            // The music stream's current level drives the effect gain.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // maxVolume is a float, so this is real division: level 7 of 15 gives about 0.467, not
            // 0.
            volumeFraction = currentVolume / maxVolume;
        } catch (Throwable e) {
            PoolUtils.logException("BilliardApp", e);
        }
    }

    /**
     * The index must be 0..4, and the player thread must exist. playSound ensures the latter
     * through soundsUnavailable.
     */
    public static void enqueueSound(float volume, int soundIndex) {
        int soundId = soundIds[soundIndex];
        // An index outside 0..4 throws ArrayIndexOutOfBoundsException here, before anything is
        // queued.
        long maxDelay = soundDelays[soundIndex];
        PlayRequest request = new PlayRequest(soundId, volume, maxDelay);
        // The queue was created without a capacity, so add does not block the caller.
        soundPlayerThread.requestQueue.add(request);
    }

    public static void startMusicThread() {
        try {
            // Starts only when music is enabled, no music thread is alive, and the player is
            // unprepared, missing, not playing or due a restart.
            if (musicEnabled && (!musicPrepared || musicRestartPending || musicPlayer == null || !musicPlayer.isPlaying()) && (musicThread == null || !musicThread.isAlive())) {
                // Cancels any stop still pending on the main handler so it cannot halt the music
                // being started.
                App.getMainHandler().removeCallbacks(musicStopTask);
                musicRestartPending = false;
                musicThread = new Thread(musicTask, "IM");
                musicThread.setPriority(Thread.MIN_PRIORITY);
                musicThread.start();
            }
        } catch (Throwable e) {
            PoolUtils.logException("BilliardApp", e);
        }
    }

    /**
     * direction is passed straight to adjustStreamVolume, which shows the system volume UI.
     */
    public static void adjustVolume(int direction) {
        // Repeats in the same direction are throttled only while the volume sits at 0 or the
        // maximum: with lastVolumeTime 1000, a press at 1150 is ignored and one at 1250 goes
        // through and becomes the new time. A change of direction passes at once.
        boolean throttled;
        if (lastVolumeDirection != direction) {
            lastVolumeDirection = direction;
            throttled = false;
        } else {
            throttled = volumeFraction == 0.0F || volumeFraction == 1.0F;
        }
        if (throttled) {
            long now = System.currentTimeMillis();
            if (now - lastVolumeTime < 200L) return;
            lastVolumeTime = now;
        }
        try {
            if (audioManager == null) audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
            updateVolumeFraction();
        } catch (Throwable e) {
            PoolUtils.logException("BilliardApp", e);
        }
    }
}
