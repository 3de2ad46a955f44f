/*
 * Binder callback object for the in-app review service. It registers itself under the review
 * callback interface descriptor and keeps the review manager, a logger tagged
 * OnRequestInstallCallback and the task completion source to settle.
 */
package app.review;

import binder.ReviewServiceStub;

import app.ipc.Logger;

import tasks.TaskCompletionSource;

public final class ReviewCallbackStub extends ReviewServiceStub {

  public final TaskCompletionSource callback;
  public final ReviewManager manager;
  public final Logger logger;

  public ReviewCallbackStub(ReviewManager manager, TaskCompletionSource callback) {
    super(3);
    this.manager = manager;
    // attachInterface lets a same-process queryLocalInterface for this descriptor return this
    // object directly, without going through a proxy.
    attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
    this.logger = new Logger("OnRequestInstallCallback", 0);
    this.callback = callback;
  }
}
