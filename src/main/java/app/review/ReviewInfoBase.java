/*
 * Parcelable base for ReviewInfo. It writes the PendingIntent first, then the flag as an int (1
 * for true, 0 for false), and supplies a shared CREATOR for reading it back.
 */
package app.review;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.IndexedCreator;

public abstract class ReviewInfoBase implements Parcelable {

  public static final Creator<ReviewInfoBase> CREATOR = new IndexedCreator(13);

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Because of this cast, only ReviewInfo instances can be written to a parcel.
    ReviewInfo info = (ReviewInfo) this;
    dest.writeParcelable(info.pendingIntent, 0);
    dest.writeInt(info.isNoOp ? 1 : 0);
  }
}
