/*
 * Value object holding the review flow's PendingIntent and a no-op flag, with equality, hashing
 * and a string form all built from both fields.
 */
package app.review;

import android.app.PendingIntent;

public final class ReviewInfo extends ReviewInfoBase {
  public ReviewInfo(PendingIntent pendingIntent, boolean isNoOp) {
    super();
    // Null is rejected up front because equals, hashCode and toString all dereference
    // pendingIntent without a check.
    if (pendingIntent == null) {
      throw new NullPointerException("Null pendingIntent");
    } else {
      this.pendingIntent = pendingIntent;
      this.isNoOp = isNoOp;
    }
  }

  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof ReviewInfoBase) {
      ReviewInfoBase reviewInfo = (ReviewInfoBase) obj;
        // The ReviewInfoBase argument is cast to ReviewInfo before comparing, so equality takes
        // both fields into account.
        return this.pendingIntent.equals(((ReviewInfo) reviewInfo).pendingIntent)
                && this.isNoOp == ((ReviewInfo) reviewInfo).isNoOp;
    } else {
      return false;
    }
  }

  public final int hashCode() {
    // Uses 1231 and 1237, the Boolean.hashCode values for true and false, mixed with the intent's
    // hash through 1000003 multiplication and XOR.
    return (((1000003 * (this.pendingIntent.hashCode() ^ 1000003)) ^ (this.isNoOp ? 1231 : 1237)));
  }

  public final String toString() {
    return "ReviewInfo{pendingIntent=" + this.pendingIntent.toString() + ", isNoOp=" + this.isNoOp + "}";
  }

  public final PendingIntent pendingIntent;
  public final boolean isNoOp;
}
