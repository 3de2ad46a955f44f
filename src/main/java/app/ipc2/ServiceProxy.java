/*
 * Client-side binder proxy that sends calls to a remote service through the IBinder held in
 * remote, which must be set before any call. Each method obtains a request Parcel and a reply
 * Parcel and writes the DESCRIPTOR token first. It then writes the arguments in the order the
 * service reads them and makes a synchronous transact with a fixed code. Any exception the service
 * reported is rethrown, the result is read, and both parcels are recycled in finally, even on
 * failure. Boolean results travel as ints, and any nonzero value means true.
 */
package app.ipc2;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.common.NetworkUtils;

import app.callback.Callback;

public final class ServiceProxy implements RemoteService {
    public IBinder remote;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    public final int getStatus(Callback callback, String packageName, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The callback is sent as a binder object, so the service can hold it and call back
            // into this process.
            data.writeStrongInterface(callback);
            data.writeString(packageName);
            NetworkUtils.writeParcelable(data, extras);
            // Transaction code 8 with flags 0 blocks until the service writes the reply.
            remote.transact(8, data, reply, 0);
            // readException must come before the result is read, or a service-side failure would
            // be read as the int value.
            reply.readException();
            result = reply.readInt();
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean addCallbackWithExtras(Callback callback, Uri tag, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongInterface(callback);
            NetworkUtils.writeParcelable(data, tag);
            NetworkUtils.writeParcelable(data, extras);
            // Transaction code 11: the tag Uri and the extras Bundle follow the callback, in that
            // order.
            remote.transact(11, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean hasUri(Callback callback, Uri tag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongInterface(callback);
            NetworkUtils.writeParcelable(data, tag);
            remote.transact(7, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean isEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // After the token, the only argument is a single long 0.
            data.writeLong(0L);
            remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final boolean removeCallback(Callback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongInterface(callback);
            remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
