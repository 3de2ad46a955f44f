package app.ads;

import android.content.SharedPreferences;
import android.util.Log;

import app.billiard.Interval;
import app.billiards.ball.Ball;
import audio.SoundManager;
import com.soltenix.android.poolbilliard.utils.App;
import R.GameMode;
import graphics.BitmapUtils;

/**
 * Process-wide settings shared across threads. Volatile makes each write visible to other threads,
 * but read-then-write updates are not atomic.
 */
public abstract class PoolUtils {

    public static volatile boolean enabled;
    public static volatile boolean canChooseSuitOnFirstStrike;
    public static volatile boolean loseIfScratchOnBlack;
    public static volatile int gameRules;

    public static volatile String musicTrack;

    public static volatile boolean validLicense;
    public static volatile boolean expertMode;
    public static volatile boolean active;
    public static volatile int gameStateCode;
    public static volatile int firstMove;

    public static volatile boolean soundOn;
    public static volatile double musicVolume;
    public static volatile boolean debugLogging = true;
    public static volatile int gameSpeed;
    public static volatile int resetBlackOnBreak;
    public static volatile int level;
    public static volatile int mode;

    public static volatile boolean showAdOnPrefChange;
    public static volatile int aimingLines;
    public static volatile SharedPreferences prefs;
    public static volatile SharedPreferences.Editor prefsEditor;

    // game settings read from "MyPrefs" at start: is_fullscreen, tap_to_aim, penalty_on_foul_ru,
    // pocket_size, loc_strengthbar, aiming_wheel
    public static volatile boolean fullscreen;
    public static volatile boolean tapToAim;
    public static volatile int foulPenalty;
    public static volatile int pocketSize;
    public static volatile int powerBarSide;
    public static volatile boolean aimingWheel;
    // set from the server's "approach" value
    public static volatile boolean checkReviewInfo;
    public static volatile boolean reviewFlowEnabled;

    public static final int[] pocketSizeValues = new int[3];
    public static final int[] powerBarSideValues = new int[] {0,1};
    public static final int[] poolLevels = new int[] {0,1,2};

    /**
     * Absolute angular gap in degrees, in [0, 180]. For 350 and 10: -340 folds to 20, so the
     * result is 20.
     */
    public static double angleDifference(double angle1, double angle2) {
        return Math.abs(normalizeAngle(angle2 - angle1));
    }
    
    /**
     * atan2 takes y first. The result is in degrees within [-180, 180], e.g. (0, 1) gives 90.
     */
    public static double angleOfVector(double x, double y) {
        return Math.toDegrees(Math.atan2(y, x));
    }
    
    /**
     * The array needs at least two elements: x at index 0 and y at index 1.
     */
    public static double angleOfVectorArray(double[] vector) {
        return angleOfVector(vector[0], vector[1]);
    }    

    public static void logDebug(String tag, String message) {
        if(debugLogging) {
            Log.i(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if(debugLogging) {
            Log.e(tag, message);
        }
    }

    public static void logException(String tag, Throwable throwable) {
        if(debugLogging) {
            Log.e(tag, " ", throwable);
        }
    }

    public static boolean hasAimingLines() {
        return aimingLines > 0;
    }

    public static void logInfo(String tag, String message) {
        if(debugLogging) {
            Log.i(tag, message);
        }
    }

    /**
     * Only gameRules 2 is eight-ball. Values other than 0, 1 and 2 are neither eight-ball nor pyramid.
     */
    public static boolean isEightBall() {
        return gameRules == 2;
    }

    public static boolean isPyramid() {
        return gameRules == 0 || gameRules == 1;
    }

    public static double magnitude(double x, double y) {
        return Math.sqrt((x * x) + (y * y));
    }

    /**
     * Java % keeps the sign of the dividend, so the remainder lies in (-360, 360) and is then
     * folded into [-180, 180]. 190 becomes -170 and -190 becomes 170, while 180 and -180 stay as
     * they are.
     */
    public static double normalizeAngle(double angle) {
        double normalized = angle % 360.0;
        if (normalized < -180.0) {
            normalized += 360.0;
        }
        if (normalized > 180.0) {
            normalized -= 360.0;
        }
        return normalized;
    }
    
    /**
     * Each setting falls back to its default when the key is absent. A stored value of another
     * type throws ClassCastException; sMinWaitBetweenInterst must be a Long and foulPenalty a Float.
     */
    public static void loadRemoteConfig(PrefsSnapshot remoteConfig) {
        String value = App.freePyrInterstitialId;
        String pyrId = (String) remoteConfig.values.get("idInt_freePyr");
        AdManager.interstitialIdA = pyrId != null ? pyrId : value;
        
        value = App.comboPyrInterstitialId;
        pyrId = (String) remoteConfig.values.get("idInt_comboPyr");
        AdManager.interstitialIdB = pyrId != null ? pyrId : value;
        
        value = App.poolInterstitialId;
        pyrId = (String) remoteConfig.values.get("idInt_pool");
        AdManager.interstitialIdDefault = pyrId != null ? pyrId : value;
        
        Long longValue = (Long) remoteConfig.values.get("sMinWaitBetweenInterst");
        AdManager.showIntervalMs = longValue != null ? longValue : 300000L;

        showAdOnPrefChange = remoteConfig.getBoolean("showAdOnPrefChange", false);
        AdManager.loadInBackground = remoteConfig.getBoolean("initAdmobInBg", true);
        AdManager.requiredInstallVersion = remoteConfig.getInt("minInstVersion", 31);
        // Computed after requiredInstallVersion is set, so it compares against the value just loaded.
        AdManager.adsAvailable = App.installVersionCode >= AdManager.requiredInstallVersion;

        Float maxCtrValue = (Float) remoteConfig.values.get("maxCtr");
        AdManager.ratioThreshold = maxCtrValue != null ? maxCtrValue : 0.5f;
        
        // From here on this flag gates every log helper in this class.
        debugLogging = remoteConfig.getBoolean("logging", true);

        BitmapUtils.landscapeFlag = remoteConfig.getBoolean("matchParentOld", false);
        BitmapUtils.portraitFlag = remoteConfig.getBoolean("matchParentNew", false);

        // prefs must be set when music prefs are not skipped; prefsEditor is also needed when
        // migrating.
        if(!App.skipMusicPrefs) {
            String track;
            // Convert the old on/off music setting into a track setting
            if (App.migrateMusicPref && !prefs.contains("music_track")) {
                // A missing old setting counts as music on, so it migrates to track_1.
                boolean prevMusicState = true;
                if(prefs.contains("is_music_on")) {
                    prevMusicState = prefs.getBoolean("is_music_on", true);
                    prefsEditor.remove("is_music_on");
                }

                if(prevMusicState) {
                    track = "track_1";
                } else {
                    track = "off";
                }
                musicTrack = track;
                prefsEditor.putString("music_track", track);
                prefsEditor.apply();
            }
            // The old value is captured before re-reading, to detect a switch from off to a track.
            // A null previous value, as on first load, never triggers a restart.
            String prevTrack = musicTrack;
            musicTrack = prefs.getString("music_track", "off");
            String currentTrack = musicTrack;
            SoundManager.musicEnabled = !currentTrack.equals("off");
            if (prevTrack != null && prevTrack.equals("off")  
                        && !currentTrack.equals("off")) {
                SoundManager.musicPosition = 0;
                SoundManager.musicRestartPending = true;
            }
        }
    }

    /**
     * Offsets the ball by BALL_DIAMETER * direction along the unit vector of startPos. For
     * startPos (3, 4) the unit vector is (0.6, 0.8). A zero vector gives no offset. The x result
     * goes in min and the y result in max.
     */
    public static Interval predictPosition(Ball ball, double[] startPos, double direction) {
        double startX = startPos[0];
        double startY = startPos[1];
        double magnitude = magnitude(startX, startY);
        double dy = 0.0;
        double dx = 0.0;
        if(magnitude != 0.0) {
            double scaled = Ball.BALL_DIAMETER * direction;
            dy = scaled * (startY / magnitude);
            dx = startX / magnitude * scaled;
        }
        Interval interval = new Interval();
        interval.min = ball.posX - dx;
        interval.max = ball.posY - dy;
        return interval;
    }
    
    public static int gameSpeedFor(GameMode gameMode) {
        // Non-SINGLE modes are capped at 1 ball, or lower if gameSpeed is below 1.
        return gameMode == GameMode.SINGLE ? gameSpeed : Math.min(gameSpeed, 1) ;
    }

    public static void logNotice(String tag, String message) {
        if(debugLogging) {
            Log.i(tag, message);
        }
    }

    public static void logWarning(String tag, String message) {
        if(debugLogging) {
            Log.w(tag, message);
        }
    }

    /**
     * apply() commits asynchronously. prefsEditor must be set before either helper is called.
     */
    public static void putBooleanPref(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    public static void putIntPref(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }    
}
