/*
 * Reacts to the remote service's process dying: it fails the callback of every pending task on the
 * owning connector with a RemoteException naming the component, empties the pending list, then
 * clears the connection under the connector's lock.
 */
package app.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

import tasks.TaskCompletionSource;

public final class BinderDeathHandler implements IBinder.DeathRecipient {
    public final ServiceConnector connection;

    public BinderDeathHandler(ServiceConnector serviceConnector) {
        this.connection = serviceConnector;
    }

    @Override
    public final void binderDied() {

        ServiceConnector serviceConnector = this.connection;

        serviceConnector.logger.log("reportBinderDeath");

        if (serviceConnector.binderRef.get() != null) {
            throw new ClassCastException();
        }

        serviceConnector.logger.log("%s : Binder has died.", serviceConnector.componentName);

        // pendingTasks is cast to ArrayList, so it must be one; tasks built without a callback are
        // passed over.
        Iterator it = ((ArrayList) serviceConnector.pendingTasks).iterator();

        while (it.hasNext()) {
            CallbackTask task = (CallbackTask) it.next();

            String str = String.valueOf(serviceConnector.componentName);

            RemoteException exception = new RemoteException(
                    str.concat(" : Binder has died."));

            TaskCompletionSource source = task.callback;
            if (source != null) {
                source.setException(exception);
            }
        }

        // Cleared only after the loop, since removing from an ArrayList while iterating it would
        // throw ConcurrentModificationException.
        serviceConnector.pendingTasks.clear();

        synchronized (serviceConnector.lock) {
            serviceConnector.clearConnection();
        }
    }
}
