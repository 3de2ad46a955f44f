package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AdManager manager;

    public InterstitialLoadCallback(AdManager adManager) {
        this.manager = adManager;
    }

    /**
     * Drops any held ad so a failed load cannot be shown. The domain, code and message are passed
     * on as the failure reason.
     */
    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        AdManager manager = this.manager;
        manager.interstitialAd = null;
        Locale locale = Locale.ENGLISH;
        manager.onLoadFailed("domain: " + adError.getDomain() + ", code: " + adError.getCode()
                + ", message: " + adError.getMessage());
    }

    /**
     * Stores the new ad and resets loading state.
     */
    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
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
        interAd.setFullScreenContentCallback(listener);
        this.manager.interstitialAd.setImmersiveMode(false);
    }
}
