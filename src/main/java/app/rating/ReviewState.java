package app.rating;

import android.content.pm.PackageInfo;

import com.soltenix.android.poolbilliard.utils.App;

/**
 * What the game-end code (UpdateTask mode 2) keeps about the Play in-app review between games.
 */
public final class ReviewState {
    // True from the request until the end of the app's run; cleared when no request could be made.
    public static volatile boolean reviewRequested;
    // Less than an hour since lastAskTime, the time of the request whose review info was received.
    public static volatile boolean askedRecently;
    public static volatile long lastAskTime;

    /**
     * The Play Store package that serves the review, or null when it is not installed.
     */
    public static PackageInfo getReviewInfo() {
        try {
            return App.appContext.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return null;
        }
    }
}
