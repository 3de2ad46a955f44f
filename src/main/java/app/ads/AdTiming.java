package app.ads;

import com.soltenix.android.poolbilliard.GameActivity;

/**
 * Ad timing state shared by the menus and AdManager.
 */
public final class AdTiming {

    // tryShowAd waits five minutes after this time
    public static volatile long lastEventTime;
    // sound-toggle count of an unverified copy (a warning on every 7th)
    public static volatile int clickCount;

    private AdTiming() {}

    /**
     * Shows an interstitial when AdManager's gates allow it; otherwise it only starts a load.
     */
    public static void showAdIfDue(GameActivity activity) {
        activity.adManager.tryShowAd(activity);
    }
}
