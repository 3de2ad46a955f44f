/*
 * Starts one interstitial load attempt. When offline it clears the loading flag and stops. When
 * online it arms the manager's load timeout for 80 seconds, then calls loadAd, and reports any
 * throwable from loadAd through onLoadFailed as "Exception".
 */
package app.ads;

import android.os.Handler;

import com.soltenix.android.poolbilliard.GameActivity;

import app.util.NetworkUtils;

public final class InterstitialLoadRunnable implements Runnable {
    public final AdManager manager;
    public final GameActivity activity;

    public InterstitialLoadRunnable(AdManager manager, GameActivity gameActivity) {
        this.manager = manager;
        this.activity = gameActivity;
    }

    @Override
    public final void run() {
        AdManager manager = this.manager;
        if (!NetworkUtils.isOnline(activity)) {
            // Clearing the flag here keeps the manager from staying marked as loading when no
            // request was made.
            manager.adLoading = false;
            return;
        }
        PoolUtils.logNotice("AdUtils", "trying interst: M");
        Handler handler = manager.handler;
        // Armed before loadAd, so the timeout is already pending even when loadAd throws or no
        // callback arrives. InterstitialLoadCallback.onAdLoaded cancels it through
        // cancelLoadTimeout.
        handler.postDelayed(manager.loadTimeoutTask, 80_000L);
        PoolUtils.logNotice("AdUtils", "scheduleLoadFail");
        try {
            manager.loadAd();
        } catch (Throwable th) {
            PoolUtils.logException("AdUtils", th);
            manager.onLoadFailed("Exception");
        }
    }
}
