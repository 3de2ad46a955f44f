package app.review;

import api.ApiException;

import com.google.android.gms.common.api.Status;

/**
 * An {@link ApiException} that encapsulates errors that can come from the review service.
 */
public final class ReviewStatusException extends ApiException {

  /**
   * Carries the review service's Status so callers can read its status code.
   */
  public ReviewStatusException(Status status) {
    super(status);
  }
}
