package app.review;

import app.ads.PoolUtils;
import app.rating.ReviewState;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.soltenix.android.poolbilliard.GameActivity;

/**
 * Receives the outcome of the review-flow request made at the end of a game (UpdateTask mode 2).
 * A received ReviewInfo is kept in the activity (GameActivity.setReviewInfo).
 */
public final class ReviewCallback implements OnCompleteListener<ReviewInfo> {
    public final long requestTime;
    public final GameActivity activity;
    // The manager that made the request.
    public final ReviewManager manager;

    public ReviewCallback(long requestTime, GameActivity activity, ReviewManager manager) {
        this.requestTime = requestTime;
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // The info is good for about an hour, counted from the request (ReviewState.askedRecently).
            ReviewState.lastAskTime = this.requestTime;
            this.activity.setReviewInfo(task.getResult());
        } else {
            PoolUtils.logException("BilliardApp", task.getException());
        }
    }
}
