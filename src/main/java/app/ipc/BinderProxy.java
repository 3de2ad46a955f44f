/*
 * Holds the raw IBinder of the bound service; ServiceReleaseTask reads its binder field to unlink
 * the death recipient.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderProxy implements RemoteService, IInterface {

    public final IBinder binder;

    public BinderProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
