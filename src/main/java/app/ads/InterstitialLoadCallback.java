/*
 * Receives the outcome of one interstitial load. On failure it drops the ad and passes a domain,
 * code and message summary to onLoadFailed. On success it stores the ad, clears the loading flag
 * and the static failure count, and cancels the load timeout. It then attaches an
 * InterstitialEventListener so show and dismiss events reach the manager.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;


public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AdManager manager;

    public InterstitialLoadCallback(AdManager adManager) {
        this.manager = adManager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        AdManager manager = this.manager;
        manager.interstitialAd = null;
        manager.onLoadFailed("domain: " + adError.getDomain() + ", code: " + adError.getCode()
                + ", message: " + adError.getMessage());
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        AdManager manager = this.manager;
        manager.interstitialAd = interstitialAd;
        PoolUtils.logDebug("AdUtils", "M interst loaded");
        manager.adLoading = false;
        AdManager.failCount = 0;
        manager.cancelLoadTimeout();
        // Attached right after loading, before the ad can be shown, so the first show already
        // reports to the manager.
        manager.interstitialAd.setFullScreenContentCallback(new InterstitialEventListener(manager));
        this.manager.interstitialAd.setImmersiveMode(false);
    }
}
