/*
 * Carries an enabled flag and two binders for app-event listener settings across a process
 * boundary. The constructor turns the first binder into an EventListenerInterface: it uses the
 * local object when queryLocalInterface returns one of the right type, and wraps the binder in an
 * EventListenerProxy otherwise. writeToParcel turns that listener back into a binder with asBinder
 * and writes the flag and both binders as fields 1 to 3 of one SafeParcel object.
 */
package nativead;

import creator.ReviewInfoCreator;
import parcel.SafeParcelBase;
import serial.AdTiming;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import client.EventListenerInterface;
import client.EventListenerProxy;

public final class AppEventParcel extends SafeParcelBase {

    public static final Parcelable.Creator<AppEventParcel>
	    CREATOR = new ReviewInfoCreator(17);
    public final boolean enabled;
    public final EventListenerInterface listener;
    public final IBinder listenerBinder;

    public AppEventParcel(final boolean enabled, final IBinder binder,
	    final IBinder listenerBinder) {
	this.enabled = enabled;
	EventListenerInterface listener = null;
	if (binder != null) {
	    final IInterface queryLocalInterface = binder
		    .queryLocalInterface(
			    "com.google.android.gms.ads.internal.client.IAppEventListener");
	    if (queryLocalInterface instanceof EventListenerInterface) {
		listener = (EventListenerInterface) queryLocalInterface;
	    } else {
		listener = new EventListenerProxy(binder);
	    }
	}

	this.listener = listener;
	this.listenerBinder = listenerBinder;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
	final int start = AdTiming.startObject(parcel, 20293);
	// Field 1 is declared 4 bytes long to hold the flag as an int, 1 for true and 0 for false.
	AdTiming.writeFieldHeader(parcel, 1, 4);
	parcel.writeInt(this.enabled ? 1 : 0);
	IBinder binder;
	// A null binder given to the constructor leaves listener null, and field 2 is then written as
	// a null binder.
	if (this.listener == null) {
	    binder = null;
	} else {
	    binder = this.listener.asBinder();
	}
	AdTiming.writeBinder(parcel, 2, binder);
	AdTiming.writeBinder(parcel, 3, this.listenerBinder);
	AdTiming.finishObject(parcel, start);
    }

}
