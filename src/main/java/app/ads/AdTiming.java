package app.ads;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.soltenix.android.poolbilliard.GameActivity;

/**
 * Ad timing state shared by the menus and AdManager.
 */
public final class AdTiming {

    // The last launch of the Play review flow; tryShowAd waits five minutes after this time
    public static volatile long lastReviewFlowTime;
    // sound-toggle count of an unverified copy (a warning on every 7th)
    public static volatile int clickCount;

    private AdTiming() {}

    /**
     * Launches the Play review flow when the activity holds a review info from the game-end request
     * (UpdateTask mode 2); otherwise shows an interstitial when AdManager's gates allow it, or only
     * starts a load.
     */
    public static void showAdIfDue(GameActivity activity) {
        final ReviewInfo info = activity.reviewInfo;
        if (info == null) {
            activity.adManager.tryShowAd(activity);
            return;
        }
        // A review info serves one launch only.
        activity.setReviewInfo(null);
        lastReviewFlowTime = System.currentTimeMillis();
        ReviewManagerFactory.create(activity).launchReviewFlow(activity, info)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // The flow does not tell whether a review was given: a finished flow counts as rated.
                    if (task.isSuccessful()) {
                        PoolUtils.putIntPref("sNumTimesRatedApp", PoolUtils.prefs.getInt("sNumTimesRatedApp", 0) + 1);
                    }
                }
            });
    }
}
