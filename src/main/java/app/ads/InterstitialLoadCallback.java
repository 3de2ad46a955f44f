package app.ads;

import adclient.ContentCallbackWrapper;
import adclient.RemoteAd;

import adcore.AdError;

import adlog.AdLog;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.pa;

import interstitial.AdLoadCallback;
import interstitial.InterstitialAd;

import java.util.Locale;

public final class InterstitialLoadCallback extends AdLoadCallback {
    public final AdManager manager;

    public InterstitialLoadCallback(AdManager adManager) {
        this.manager = adManager;
    }

    /**
     * Drops any held ad so a failed load cannot be shown. The domain, code and message are passed
     * on as the failure reason.
     */
    @Override
    public final void onAdFailedToLoad(AdError adError) {
        AdManager manager = this.manager;
        manager.interstitialAd = null;
        Locale locale = Locale.ENGLISH;
        manager.onLoadFailed("domain: " + (String) adError.domain + ", code: " + adError.code
                + ", message: " + (String) adError.message);
    }

    /**
     * Stores the new ad and resets loading state.
     */
    @Override
    public final void onAdLoaded(Object obj) {
        InterstitialAd interstitialAd = (InterstitialAd) obj;
        AdManager manager = this.manager;
        manager.interstitialAd = interstitialAd;
        PoolUtils.logDebug("AdUtils", "M interst loaded");
        manager.adLoading = false;
        // failCount is static, so this success resets the count shared by all managers.
        AdManager.failCount = 0;
        // Stops the pending timeout so it cannot report a failure for an ad that has loaded.
        manager.cancelRetry();
        AdManager managerBean = this.manager;
        InterstitialAd interAd = managerBean.interstitialAd;
        InterstitialEventListener listener = new InterstitialEventListener(managerBean);
        // Routes show, click and close events for this ad to the listener.
        try {
            RemoteAd interstitialRef = ((pa) interAd).c;
            if (interstitialRef != null) {
                interstitialRef.setContentCallback(new ContentCallbackWrapper(listener));
            }
        } catch (RemoteException e) {
            AdLog.error("#007 Could not call remote method.", e);
        }
        // Each remote call has its own try, so a failed callback setup still lets immersive mode
        // be turned off.
        try {
            RemoteAd remoteAd = ((pa) this.manager.interstitialAd).c;
            if (remoteAd != null) {
                remoteAd.setImmersiveMode(false);
            }
        } catch (RemoteException e) {
            AdLog.error("#007 Could not call remote method.", e);
        }
    }
}
