package app.ads;

import android.app.Activity;

import app.game.controls.TaskRunnable;

import com.soltenix.android.poolbilliard.utils.App;

import init.AdapterStatus;
import init.InitializationStatus;

public final class InitCallbackHandler {
    public final AdManager manager;

    public InitCallbackHandler(AdManager adManager) {
        this.manager = adManager;
    }

    /**
     * Records the init result and continues ad setup on the UI thread.
     */
    public final void onInitComplete(InitializationStatus initializationStatus) {
        AdManager manager = this.manager;
        // Cleared first so initialization no longer counts as in progress, whatever the result.
        manager.sdkInitializing = false;
        AdapterStatus adapterStatus = (AdapterStatus) initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
        if (PoolUtils.loggingEnabled && adapterStatus != null) {
            StringBuilder sb = new StringBuilder();
            int initializationState = adapterStatus.getInitializationState();
            // State 1 logs as NOT_READY and 2 as READY. Any other value logs as "null".
            PoolUtils.logDebug("AdUtils", "M init: " + sb.append(initializationState != 1 ? initializationState != 2 ? "null" : "READY" : "NOT_READY").append(" ").append(adapterStatus.getDescription()).append(" after ").append(adapterStatus.getLatency()).toString());
        }
        // Ready only when the Mobile Ads entry exists and reports state 2. A missing entry counts
        // as not ready.
        manager.sdkReady = adapterStatus != null && adapterStatus.getInitializationState() == 2;
        // Follow-up work runs only when ads are enabled and an activity is attached. Otherwise
        // only the final notice is logged.
        if (!App.adFree) {
            Activity activity = this.manager.activity;
            if (activity != null) {
                activity.runOnUiThread(new TaskRunnable(2, this));
                return;
            }
        }
        PoolUtils.logNotice("AdUtils", "MfinNL");
    }
}
