package app.ads;

import tasks.OwnerTask;
import app.util.NetworkUtils;

import android.content.Context;
import android.os.Handler;

import audio.SoundManager;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.utils.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the interstitial lifecycle: picks the ad unit, starts the SDK once, loads, shows and
 * retries with a growing delay. Most state is static, so it is shared by every instance.
 */
public final class AdManager 
{
	public static volatile boolean adShowing;

	
	public final TimeoutRunnable loadTimeoutTask = new TimeoutRunnable(this, 0);
	public final OwnerTask loadRetryTask;
	
	// in seconds
	public static volatile long firstStartSeconds = 600L;
	
	public static volatile boolean adsAvailable;

	public final Handler handler = App.getMainHandler();
	public GameActivity activity;
	public String adUnitId;
	public InterstitialAd interstitialAd;
	public static volatile long lastShowTime, lastAttemptTime;
	public static volatile long showIntervalMs; // minimum milliseconds between ads display
	
	public static volatile String interstitialIdDefault, interstitialIdA, interstitialIdB;
	
	public static volatile int failCount;
	public boolean adLoading;
	public static volatile int requiredInstallVersion = 31;
	
	public static double adShowCount, adClickCount;
	public static volatile float ratioThreshold = 0.5f;
	
	// true = initialize separately on another thread
	public static volatile boolean loadInBackground = true;
	
	public boolean sdkInitializing;
	public boolean sdkReady;
	
	/**
	 * Starts a thread only when App.debugEnabled. The name gets the version code and the last six
	 * characters of adUnitId, e.g. "_31_173712". adUnitId must be non-null here.
	 */
	public static void startNamedThread(AdManager manager, String event)
	{
		if(App.debugEnabled)
			{
			int length = manager.adUnitId.length();
			int start = Math.max(0, length - 6);
			String unitSuffix = manager.adUnitId.substring(start, length);
			event += "_" + DisplayUtils.getVersionCode() + "_" + unitSuffix;
			Thread thread = new Thread(App.statsPingTask, event);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			}
	}

	/**
	 * 30 s plus 10 s per recorded failure, capped at 90 s. failCount 0 gives 30000, 3 gives 60000,
	 * and 6 or more gives 90000.
	 */
	public static long retryDelay()
	{
		double d = 30000.0 + failCount * 10000L; // 	30 seconds
		return (long)Math.min(90000.0, d); // 		90 seconds
	}
	
	public AdManager(GameActivity gameActivity)
	{
		interstitialAd = null;
		loadRetryTask = new OwnerTask(10, this);
		activity = gameActivity;
		adLoading = false;
		sdkInitializing = false;
		sdkReady = false;
		testDevicesSet = false;
		updateAdUnitId();
	}
	
	/**
	 * Applies only on the first start. Whole seconds are compared, so 599.9 s still counts as 599
	 * against the default 600.
	 */
	public static boolean isWithinFirstStart()
	{
		if(App.firstLaunch)
			{
			long dt;
			dt = System.currentTimeMillis();
			dt = dt - App.startTime;
			dt = dt / 1000L; // seconds
			PoolUtils.logInfo("AdUtils", "sFstSt " + dt);
			return(dt < firstStartSeconds);
			}
		return(false);
	}

	public static boolean isShowingRecently()
	{
		long now = System.currentTimeMillis();
		long msDiff = now - lastAttemptTime;
		// The window is inclusive, so exactly 1000 ms still counts as recent.
		return(msDiff <= 1000L); // previous ad request or display attempt was between now and one second ago
	}

	public final void cancelLoadTimeout()
	{
		PoolUtils.logNotice("AdUtils", "cancelFail");
		handler.removeCallbacks(loadTimeoutTask);
	}
	
	/**
	 * Uses the activity as context only once it has resumed and is not finishing; otherwise it
	 * uses the app context. MobileAds reports to InitCallbackHandler when it is ready.
	 */
	public final void initializeMobileAds()
	{
		Context context;
		if(activity == null || activity.resumeCount <= 0 || activity.isFinishing())
			context = App.appContext;
		else context = activity;
		InitCallbackHandler initCallback = new InitCallbackHandler(this);
		MobileAds.initialize(context, initCallback);
	} //initializeMobileAds()
	
	/**
	 * At most one initialization per instance: later calls return while sdkInitializing is set.
	 * Once sdkReady is set, setAppVolume is called instead, which also loads the interstitial.
	 */
	public final void loadAd()
	{
		if(sdkInitializing)
			{
			PoolUtils.logNotice("AdUtils", "sdkInPr");
			return;
			}
		if(sdkReady)
			{
			PoolUtils.logNotice("AdUtils", "sdkDn_ldNow");
			setAppVolume();
			return;
			}
		sdkInitializing = true;
		
	    // The test device list is installed once per instance, before the SDK starts.
	    if(!testDevicesSet)
	    	{
			List <String>testDeviceIds = Arrays.asList(
						"B3EEABB8EE11C2BE770B684D95219ECB",
						"66F998FD6CF01C62273D295D8BEF7650",
						"BCEE16F6158C3617783AA2B6A66DFC70",
						"6FF88886F3A2B01993C93A223416150A",
						"B490870536385CF8B02E301BABE7D318",
						"00EF851A664657DC6587FE8A319397DE",
						"A97C0E689CF220A3B4DD81716953D51B",
						"B8C3AB48D2249DC524BF4E67769DAB30",
						"9FAE18BB3637B837BF3D45E217A14E32",
						"7B620A991ADC2E40C160366709892210"
						);
			ArrayList<String> deviceIdList = new ArrayList<>();
			deviceIdList.clear();
			if(testDeviceIds != null)
				deviceIdList.addAll(testDeviceIds);
	    	RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(deviceIdList).build();
	    	MobileAds.setRequestConfiguration(requestConfiguration);
    		testDevicesSet = true;
	    	}
		
		// The background path runs TimeoutRunnable mode 1 on a new thread named "inBg". The other
		// path blocks the caller for the whole SDK start.
		if(loadInBackground)
			{
			// Create and start a new thread with TimeoutRunnable 
			new Thread(new TimeoutRunnable(this, 1), "inBg").start();
			PoolUtils.logNotice("AdUtils", "mInBg");
			}
		else {
			initializeMobileAds();
			PoolUtils.logNotice("AdUtils", "mOnUi");
			}
	}
	
	/**
	 * Volume is musicVolume / 35 when music or sound is on; musicVolume 28 gives 0.8. A value outside
	 * 0..1 throws before any ad is loaded. MobileAds must already be initialized.
	 */
	public final void setAppVolume()
	{
		float appVolume;
		if(SoundManager.musicEnabled || SoundManager.soundEnabled)
			{
			appVolume = (float)(PoolUtils.musicVolume / 35.0);
			}
		else {
			appVolume = 0.0f;
			}
		boolean muted = !SoundManager.musicEnabled && !SoundManager.soundEnabled;
		MobileAds.setAppVolume(appVolume);
		// Muted only when both music and sound are off.
		MobileAds.setAppMuted(muted);

		{ // load a new Interstitial
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(activity,
				adUnitId,
				adRequest,
				new InterstitialLoadCallback(this));
		}
	}

	public boolean testDevicesSet;
	
	/**
	 * Clearing adLoading lets setupInterstitial start a new load after the posted retry fires.
	 */
	public final void onLoadFailed(String adRequestError)
		{
		PoolUtils.logDebug("AdUtils", "M load failed: " + adRequestError);
		cancelLoadTimeout();
		adLoading = false;
		long delay = retryDelay();
		PoolUtils.logNotice("AdUtils", "rtr " + delay);
		scheduleRetry();
		}
	
	/**
	 * Removing first keeps at most one retry queued. No retry is scheduled before the activity has
	 * resumed. failCount rises after the delay is read, so the first retry waits 30 s.
	 */
	public final void scheduleRetry()
	{
		handler.removeCallbacks(loadRetryTask);
		if(activity.resumeCount > 0)
			{
			long delay = retryDelay();
			handler.postDelayed(loadRetryTask, delay);
			failCount++;
			}
	}

	/**
	 * With no ad shown yet the real ID is always used. From 1 to 4 shows the test ID needs more
	 * than 2 clicks. Beyond that it needs clicks per show above ratioThreshold; 10 shows with 6
	 * clicks give 0.6 > 0.5, so the test ID is used.
	 */
	public final void updateAdUnitId()
	{
		// sessions with a high click rate get the test ad unit
		double shown = adShowCount;
		boolean useTestId = !(shown < 1.0);
		if(useTestId && shown <= 4.0) useTestId = adClickCount > 2.0;
		else if(useTestId)
			{
			useTestId = (adClickCount / shown) > ratioThreshold;
			}
		if(useTestId) 
			{
			adUnitId = "ca-app-pub-3940256099942544/1033173712";
			return;
			}
		// Any gameRules other than 0 or 1 falls back to the default ID.
		adUnitId = PoolUtils.isEightBall() ? interstitialIdDefault : 
					(PoolUtils.gameRules == 0 ? interstitialIdA : 
					(PoolUtils.gameRules == 1 ? interstitialIdB : interstitialIdDefault));
	}

	/**
	 * Each early return leaves the current state untouched. Only the offline case with no loaded
	 * ad schedules a retry.
	 */
	public final void setupInterstitial(GameActivity gameActivity)
	{
		PoolUtils.logInfo("AdUtils", "setupInterstitial");
		
		if(adShowing)
			{
			PoolUtils.logInfo("AdUtils", "cncAdSw");
			return;
			}
		
		if(!NetworkUtils.isOnline(gameActivity))
			{
			if(interstitialAd == null)
				{
				PoolUtils.logNotice("AdUtils", "offlRtr " + retryDelay());
				scheduleRetry();
				}
			return;
			}
		
		if(adLoading)
			{
			PoolUtils.logInfo("AdUtils", "cncAdCrLd");
			return;
			}
		if(interstitialAd != null) 
			{
			PoolUtils.logInfo("AdUtils", "cncAdOk");
			return;
			}
		if(isWithinFirstStart()) 
			{
			PoolUtils.logInfo("AdUtils", "CcStInRctl");
			return;
			}
		if(!adsAvailable) 
			{
			PoolUtils.logInfo("AdUtils", "CsAaapd");
			return;
			}
		if(gameActivity == null || gameActivity.isFinishing())
			{
			PoolUtils.logInfo("AdUtils", "cncCtF");
			return;
			}
		
		PoolUtils.logNotice("AdUtils", "destroyAds");
		interstitialAd = null;
		cancelLoadTimeout();
		adShowing = false;
		
		// Set before posting, so repeated calls return early until the load finishes or fails.
		adLoading = true;
		// recalculate the ad ID
		activity = gameActivity;
		updateAdUnitId();
		Runnable loadInterstitialRunnable = new InterstitialLoadRunnable(this, gameActivity);
		// Posted rather than run inline, so the load starts from the handler's thread.
		handler.post(loadInterstitialRunnable); // without delay
	} // setupInterstitial(GameActivity)
	
	/**
	 * Shows only when every gate passes: ads enabled, activity alive, online, showIntervalMs since
	 * the last show, five minutes since AdTiming.lastReviewFlowTime, and outside the first-start
	 * window. If no ad is loaded, a load starts instead.
	 */
	public final void tryShowAd(GameActivity gameActivity)
	{
		PoolUtils.logInfo("AdUtils", "tryShowAd");
		
		if(adShowing)
			{
			PoolUtils.logWarning("AdUtils", "badXad");
			return;
			}
		if(gameActivity.isFinishing())
			{
			PoolUtils.logWarning("AdUtils", "badCtF");
			return;
			}
		if(!NetworkUtils.isOnline(gameActivity))
			{
			PoolUtils.logWarning("AdUtils", "badOffl");
			return;
			}
		long now = System.currentTimeMillis();
		long dt = now - lastShowTime;
		PoolUtils.logInfo("AdUtils", "msSinceLastShowAd " + dt);
		if(dt < showIntervalMs)
			{
			PoolUtils.logWarning("AdUtils", "badAdRctl");
			return;
			}
		now = System.currentTimeMillis();
		dt = now - AdTiming.lastReviewFlowTime;
		if(dt < 300000L) // five minutes
			{
			PoolUtils.logWarning("AdUtils", "badPSR");
			return;
			}
		if(isWithinFirstStart())
			{
			PoolUtils.logWarning("AdUtils", "badInRctl");
			return;
			}
		
		activity = gameActivity;

		try {
			if(interstitialAd != null) 
				{
				interstitialAd.show(gameActivity);
				PoolUtils.logInfo("AdUtils", "onShowAdRequested: M");
				lastAttemptTime = System.currentTimeMillis();
				// Both times advance only when show() was actually called.
				lastShowTime = lastAttemptTime;
				}
			else {
				setupInterstitial(gameActivity);
				}
			}
		catch(Throwable e)
			{
			PoolUtils.logException("AdUtils", e);
			}
	} //tryShowAd(GameActivity)
} //AdManager
