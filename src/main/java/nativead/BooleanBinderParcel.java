/*
 * Carries one flag and one binder as a SafeParcel object: field 1 holds the flag as a 4-byte int
 * and field 2 holds the binder, both written between startObject and finishObject.
 */
package nativead;

import creator.ReviewInfoCreator;
import parcel.SafeParcelBase;
import serial.AdTiming;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class BooleanBinderParcel extends SafeParcelBase {
    public static final Parcelable.Creator<BooleanBinderParcel> CREATOR = new ReviewInfoCreator(
	    16);
    public final IBinder binder;
    public final boolean enabled;

    public BooleanBinderParcel(final boolean enabled, final IBinder binder) {
	this.enabled = enabled;
	this.binder = binder;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
	// finishObject gets the start value that startObject returned, so every field write has to sit
	// between the two calls.
	final int start = AdTiming.startObject(parcel, 20293);
	AdTiming.writeFieldHeader(parcel, 1, 4);
	parcel.writeInt(this.enabled ? 1 : 0);
	AdTiming.writeBinder(parcel, 2, this.binder);
	AdTiming.finishObject(parcel, start);
    }

}
