/*
 * Forwards full-screen interstitial events to the AdManager given at construction. Clicks and
 * shows are logged and counted in static counters, and a show also cancels the pending load
 * timeout. A failed show or a dismissal drops the manager's ad reference and calls
 * setupInterstitial to prepare the next one. A dismissal also records the time, clears the static
 * adShowing flag and wakes a paused AI thread. On Android 10 and later, a failed show first runs a
 * pending hide or show task of the options panel at once.
 */
package app.ads;

import app.game.controls.OptionsPanel;
import app.game.controls.TaskRunnable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import tasks.OwnerTask;

/**
 * kind 0 handles interstitial events for an AdManager held in owner.
 */
public final class InterstitialEventListener extends FullScreenContentCallback {
    /**
     * Set to 0 by the only constructor, and every switch handles only case 0, so any other value
     * would make each event do nothing.
     */
    public final int kind;
    /**
     * Held as Object and cast to AdManager in each case-0 branch that needs the manager.
     */
    public final Object owner;

    public InterstitialEventListener(AdManager manager) {
        super();
        kind = 0;
        this.owner = manager;
    }

    @Override
    public void onAdClicked() {
        switch (kind) {
            case 0:
                PoolUtils.logNotice("AdUtils", "onAdClicked");
                AdManager.startNamedThread((AdManager) owner, "adClicked");
                // adClickCount is static and counts clicks across managers.
                AdManager.adClickCount += 1.0;
                break;
        }
    }

    @Override
    public void onAdImpression() {
        switch (kind) {
            case 0:
                PoolUtils.logNotice("AdUtils", "onAdImpression");
                break;
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        switch (kind) {
            case 0:
                AdManager manager = (AdManager) owner;
                // Dropped so no reference to the ad that failed to show is kept; setupInterstitial
                // below requests a replacement.
                manager.interstitialAd = null;
                PoolUtils.logWarning("AdUtils", "show Ad error ");
                OptionsPanel optionsPanel = manager.activity.menuController;
                boolean hasShowCallbacks;
                boolean hasHideCallbacks;
                // Handler.hasCallbacks needs Android 10 (API 29), hence the gate. On older
                // versions any pending panel task stays queued and runs at its scheduled time.
                if (OptionsPanel.isAndroid10Plus) {
                    OwnerTask hideRunnable = optionsPanel.hideRunnable;
                    hasHideCallbacks = optionsPanel.handler.hasCallbacks(hideRunnable);
                    TaskRunnable taskRunnable = optionsPanel.showRunnable;
                    hasShowCallbacks = optionsPanel.handler.hasCallbacks(taskRunnable);
                    // A pending hide task takes precedence: it is removed from the queue and run
                    // now. The show task is flushed only when no hide is pending, so at most one
                    // of the two runs here.
                    if (hasHideCallbacks) {
                        optionsPanel.handler.removeCallbacks(hideRunnable);
                        hideRunnable.run();
                    } else if (hasShowCallbacks) {
                        optionsPanel.handler.removeCallbacks(taskRunnable);
                        taskRunnable.run();
                    }
                }
                manager.setupInterstitial(manager.activity);
                break;
        }
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        switch (kind) {
            case 0:
                AdManager manager = (AdManager) owner;
                PoolUtils.logInfo("AdUtils", "onAdDisplayed: M");
                // adShowing stays true while the ad is on screen and is cleared again in
                // onAdDismissedFullScreenContent.
                AdManager.adShowing = true;
                manager.cancelLoadTimeout();
                AdManager.startNamedThread(manager, "adShown");
                AdManager.adShowCount += 1.0;
                return;
        }
    }

    /**
     * Marks the ad as gone, resumes a paused AI thread, then loads the next interstitial.
     */
    @Override
    public final void onAdDismissedFullScreenContent() {
        switch (kind) {
            case 0:
                AdManager manager = (AdManager) owner;
                manager.interstitialAd = null;
                PoolUtils.logWarning("AdUtils", "onInterstClosed ");
                AdManager.adShowing = false;
                // Stored in epoch milliseconds in a static field, so it is shared by all managers
                // rather than kept per manager.
                AdManager.lastShowTime = System.currentTimeMillis();
                PhysicsThreadManager controller = manager.activity.controller;
                // Resumes the AI thread only for a table not paused at game end that has one.
                // paused is cleared under pauseLock and notifyAll wakes any thread waiting on it.
                if (!controller.table.paused
                        && controller.aiThread != null) {
                    PausableThread aiThread = controller.aiThread;
                    synchronized (aiThread.pauseLock) {
                        aiThread.paused = false;
                        aiThread.pauseLock.notifyAll();
                    }
                }
                // This is reached on dismissal just as on a failed show, so either way the next
                // interstitial is requested with the manager's activity.
                manager.setupInterstitial(manager.activity);
                break;
        }
    }
}
