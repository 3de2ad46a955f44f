/*
 * Holds app-wide state as static volatile fields and loads the remote ad and display
 * configuration. fetchConfig downloads a short body with one value per line from cloneUrl, cancels
 * the pending configTimeoutTask on mainHandler, then writes fourteen values into AdManager,
 * PoolUtils and BitmapUtils fields and into preferences through PoolUtils.prefsEditor.
 * handleCommand runs under lock, reloads config from prefs on "c01" and marks the app started.
 * openCloneUrl opens a versioned address and then cancels the same timeout task.
 */
package com.soltenix.android.poolbilliard.utils;

import queue.StringQueue;

import app.ads.AdManager;
import app.ads.BackgroundTask;
import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.ads.PrefsSnapshot;

import audio.SoundManager;

import graphics.BitmapUtils;

import app.util.NetworkUtils;

import net.HandlerBase;

import text.UrlUtils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.LinkedList;

public class App extends Application {

	public static volatile String configUrl;
	public static volatile String configData;
	public static volatile String configExtra;
	public static volatile boolean musicEnabled;
	public static volatile boolean adsEnabled = true;
	public static volatile boolean interstitialsEnabled = true;
	public static volatile boolean bannersEnabled = true;
	public static volatile boolean nativeEnabled = true;
	public static volatile boolean rewardEnabled = true;
	public static volatile long lastInterstitialTime;
	public static volatile int installVersionCode;
	public static volatile Context appContext;
	public static volatile Thread workerThread;

	public static volatile boolean appStarted;
	public static final Object lock = new Object();

	// set by GameActivity at its first resume
	public static volatile String packageName;
	public static volatile String labelA, labelB, labelC;
	public static volatile boolean packageVerified;
	public static volatile boolean firstLaunch;
	public static volatile long startTime;
	// install-version flags
	public static volatile boolean isLegacy, atLeast17, atLeast19, exactly19, atLeast27;
	// set whenever the startup wait must end (no-ad start, Back during the wait, clean-up)
	public static volatile boolean shuttingDown;
	public static volatile boolean finishing;
	// true: BackgroundTask 0 fetches the config from cloneUrl, and AdManager sends its stats pings
	public static volatile boolean debugEnabled = true;
	// nothing turns these on
	public static volatile boolean isSuspended;
	public static volatile boolean quickPick;
	public static volatile boolean randomOffsetsEnabled;
	// music pref handling in PoolUtils.loadRemoteConfig
	public static volatile boolean skipMusicPrefs = false;
	public static volatile boolean migrateMusicPref = true;
	// interstitial ids used until the server sends its own (the public test unit)
	public static volatile String freePyrInterstitialId = "ca-app-pub-3940256099942544/1033173712";
	public static volatile String comboPyrInterstitialId = "ca-app-pub-3940256099942544/1033173712";
	public static volatile String poolInterstitialId = "ca-app-pub-3940256099942544/1033173712";


	public static volatile Handler mainHandler =
	    new Handler(Looper.getMainLooper());

	/**
	 * The field initializer already creates a main-looper handler, so a new one is made only if
	 * something has set mainHandler to null.
	 */
	public static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	@Override
	public final void onCreate() {
		PoolUtils.logInfo("BilliardApp",
			"onCreate");
		// loads the AsyncTask class up front
		try { Class.forName("android.os.AsyncTask"); } catch (Throwable th) {}
		super.onCreate();
	}

	/**
	 * Every command except "c04" is logged before the lock is taken.
	 */
	public static void handleCommand(String command) {
		if (!"c04".equals(command)) {
			PoolUtils.logInfo("BilliardApp",
				"c ".concat(command));
		}
		// Holding lock makes the prefs reload and the appStarted write one step for any code that
		// also synchronizes on App.lock.
		synchronized (App.lock) {
			if ("c01".equals(command)) {
				PoolUtils.loadRemoteConfig(new PrefsSnapshot(
					PoolUtils.prefs));
			}
			// Set for every command, not only "c01".
			App.appStarted = true;
		}
	}

	public static volatile boolean initialized = false;
	public static volatile boolean noAds;

	public static volatile String cloneUrl;
	public static volatile String cloneSuffix;

	/**
	 * Needs cloneUrl to be set. It throws IOException on a non-200 response or an unusable body,
	 * and the number parses below throw on malformed values.
	 */
	public static void fetchConfig() throws IOException {
		HttpURLConnection connection = HandlerBase.openConnection(cloneUrl);

		int responseCode = connection.getResponseCode();
		// Throwing here happens before removeCallbacks, so configTimeoutTask stays pending on
		// mainHandler.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException(UrlUtils.join("fgcf ", responseCode));
		}

		StringQueue list = new StringQueue(0);
		BufferedReader reader =
			new BufferedReader(new InputStreamReader(connection.getInputStream()));
		// A single read fills at most 200 chars. An empty stream, or a read that fills the whole
		// buffer, is rejected, so a usable body is 1 to 199 chars; a read of 150 keeps chars 0 to
		// 149.
		char charArray[] = new char[200];
		int read = reader.read(charArray);
		reader.close();
		if (read == -1 || read >= charArray.length) {
			throw new IOException(UrlUtils.join("wgbs ", read));
		}
		// one value per line
		String values = new String(charArray).substring(0, read);
		String splitValues[] = values.split("\n");
		list.items = new LinkedList<String>(Arrays.asList(splitValues));

		// The pending configTimeoutTask is cancelled only after a usable body has been read.
		mainHandler.removeCallbacks(configTimeoutTask);

		// Position alone decides which setting each line feeds, so the server must send the
		// fourteen values in exactly this order.
		String idIntFreePyr = list.next();
		String idIntComboPyr = list.next();
		String idIntPool = list.next();
		String sMinWaitBetweenInterst = list.next();
		String newMusicTrack = list.next();
		String initAdmob = list.next();
		String showAds = list.next();
		String logging = list.next();
		String firstStartSeconds = list.next();
		String parentApproach = list.next();
		String matchParentOld = list.next();
		String matchParentNew = list.next();
		String sNeedMinVersion = list.next();
		String maxCtr = list.next();

		// parse values
		long sMinWaitBetweenInterstl = Long.parseLong(sMinWaitBetweenInterst);

		// assign ids
		NetworkUtils.saveId("idInt_freePyr", idIntFreePyr);
		NetworkUtils.saveId("idInt_comboPyr", idIntComboPyr);
		NetworkUtils.saveId("idInt_pool", idIntPool);
		PoolUtils.prefsEditor.putLong("sMinWaitBetweenInterst",
			sMinWaitBetweenInterstl);

		// The music track is replaced only when music is on and prefs does not contain
		// "user_set_music_track".
		if (SoundManager.musicEnabled && !PoolUtils.prefs
			.contains("user_set_music_track")) {
			// background music
			PoolUtils.prefsEditor.putString(
				"music_track", newMusicTrack);
		}

		// contains("1") treats any value with a 1 anywhere in it, such as "1" or "10", as true;
		// the same holds for the other flags below.
		boolean initAdmobInBg = initAdmob.contains("1");
		PoolUtils.prefsEditor.putBoolean("initAdmobInBg",
			initAdmobInBg);

		PoolUtils.showAdOnPrefChange = showAds.contains("1");
		PoolUtils.prefsEditor.putBoolean("showAdOnPrefChange",
				PoolUtils.showAdOnPrefChange);

		PoolUtils.debugLogging = logging.contains("1");
		PoolUtils.prefsEditor.putBoolean("logging",
			PoolUtils.debugLogging);

		// Kept only in the static field; unlike the neighbouring values, it is not written to
		// prefs.
		AdManager.firstStartSeconds = Long.parseLong(firstStartSeconds);

		// For example, 0 leaves both false, 1 sets only reviewFlowEnabled, and 2 sets both. A value
		// of 3 sets reviewFlowEnabled but not checkReviewInfo.
		int approachVal = Integer.parseInt(parentApproach);
		PoolUtils.reviewFlowEnabled = (approachVal >= 1);
		PoolUtils.checkReviewInfo = (approachVal == 2);

		BitmapUtils.landscapeFlag = matchParentOld.contains("1");
		PoolUtils.prefsEditor.putBoolean(
			"matchParentOld", BitmapUtils.landscapeFlag);
		BitmapUtils.portraitFlag = matchParentNew.contains("1");
		PoolUtils.prefsEditor.putBoolean(
			"matchParentNew", BitmapUtils.portraitFlag);

		// Stored under the key "minInstVersion", not under the name of the line it came from.
		AdManager.requiredInstallVersion = Integer.parseInt(sNeedMinVersion);
		PoolUtils.prefsEditor.putInt("minInstVersion",
			AdManager.requiredInstallVersion);

		// For example, an installVersionCode of 5 against a server value of 7 turns ads off, and
		// 7 against 7 turns them on.
		AdManager.adsAvailable = App.installVersionCode >= AdManager.requiredInstallVersion;

		// A maxCtr value that cannot be parsed as a float throws here, after every static field
		// above has already changed.
		AdManager.ratioThreshold = Float.parseFloat(maxCtr);
		PoolUtils.prefsEditor.putFloat(
			"maxCtr", AdManager.ratioThreshold);

		// Reached only when every parse succeeded; a throw above skips this apply, while the
		// static fields set before the throw keep their new values.
		PoolUtils.prefsEditor.apply();
	}

	/**
	 * The task that fetchConfig and openCloneUrl remove from mainHandler once they get far enough.
	 */
	public static final BackgroundTask configTimeoutTask = new BackgroundTask(1);

	/**
	 * Only opens the connection and never reads a response, then cancels the timeout task the same
	 * way fetchConfig does.
	 */
	public static void openCloneUrl() throws IOException {
		int versionCode = DisplayUtils.getVersionCode();
		Integer ver = Integer.valueOf(versionCode);
		// builds the base address from character codes
		String urlPart = "";
		byte information[] = new byte[] {
			104, 116, 116, 112, 115, 58, 47, 47, 98, 105, 108, 108, 105, 97,
			114, 100, 45, 102, 114, 101, 101, 46, 99, 111, 109, 47, 112, 111,
			111, 108, 47, 99, 108, 111, 110, 101, 47
		};
		// Each byte is appended as one character, in array order.
		for (int ctr = 0; ctr < information.length; ctr++) {
			urlPart += (char) information[ctr];
		}
		// With cloneSuffix "x" and version code 42, the address is the base followed by "x_42".
		HandlerBase.openConnection(urlPart + cloneSuffix + "_" + ver);
		mainHandler.removeCallbacks(configTimeoutTask);
	}

	/**
	 * Per the debugEnabled note, task code 0 is the one that fetches the config from cloneUrl.
	 */
	public static final BackgroundTask configRequestTask = new BackgroundTask(0);
	public static final BackgroundTask statsPingTask = new BackgroundTask(2);



	public static volatile boolean ready = true;

}
