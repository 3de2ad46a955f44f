/*
 * Receives the Mobile Ads SDK initialization result, clears the manager's initializing flag and
 * sets its ready flag from the Mobile Ads adapter entry. When ads are enabled and the manager
 * holds an activity, follow-up work is posted to the UI thread. Otherwise only a notice is logged.
 */
package app.ads;

import android.app.Activity;

import app.game.controls.TaskRunnable;

import com.soltenix.android.poolbilliard.utils.App;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class InitCallbackHandler implements OnInitializationCompleteListener {
    public final AdManager manager;

    public InitCallbackHandler(AdManager adManager) {
        this.manager = adManager;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        AdManager manager = this.manager;
        // Cleared first, on every outcome, so the flag never stays set after this callback,
        // whether or not the adapter turns out ready.
        manager.sdkInitializing = false;
        AdapterStatus adapterStatus = initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
        if (PoolUtils.debugLogging && adapterStatus != null) {
            AdapterStatus.State initializationState = adapterStatus.getInitializationState();
            // The state logs by name, NOT_READY or READY.
            PoolUtils.logDebug("AdUtils", "M init: " + initializationState + " " + adapterStatus.getDescription() + " after " + adapterStatus.getLatency());
        }
        // Ready only when the Mobile Ads entry exists and reports READY. A missing entry counts
        // as not ready.
        manager.sdkReady = adapterStatus != null && adapterStatus.getInitializationState() == AdapterStatus.State.READY;
        if (!App.noAds) {
            Activity activity = this.manager.activity;
            if (activity != null) {
                // The return skips the notice below, so that notice is logged only when ads are
                // off or the manager has no activity.
                activity.runOnUiThread(new TaskRunnable(2, this));
                return;
            }
        }
        PoolUtils.logNotice("AdUtils", "MfinNL");
    }
}
