/*
 * Carries out one of two release steps chosen by opcode: 0 treats target as the ServiceConnector
 * and unbinds once no other call uses the connection, any other value treats target as a
 * ServiceConnectionImpl and handles a disconnect by unlinking the death recipient. A target of the
 * wrong kind for the opcode fails with ClassCastException.
 */
package app.ipc;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceReleaseTask extends CallbackTask {
    public final int opcode;
    public final Object target;

    /**
     * Uses the no-callback constructor, so exceptions from execute are dropped by
     * CallbackTask.run.
     */
    public ServiceReleaseTask(int i, Object obj) {
        super();
        this.opcode = i;
        this.target = obj;
    }

    @Override
    public final void execute() {
        switch (opcode) {
            case 0:
                ServiceConnector serviceConnector = (ServiceConnector) target;

                // The count check and decrement run under the same lock ConnectTask takes, so a
                // new connect cannot increment in between. With count 2 the decrement leaves 1 and
                // the connection stays open; with 1 or 0 it unbinds.
                synchronized (serviceConnector.lock) {

                    // Unbind only when no other call still uses the connection
                    if (serviceConnector.connectCount.get() <= 0 || serviceConnector.connectCount.decrementAndGet() <= 0) {
                        serviceConnector = (ServiceConnector) target;

                        if (serviceConnector.remote != null) {

                            serviceConnector.logger.log("Unbind from service.");

                            serviceConnector = (ServiceConnector) target;
                            Context context = serviceConnector.context;
                            serviceConnector = (ServiceConnector) target;
                            context.unbindService((ServiceConnection) serviceConnector.serviceConnection);

                            serviceConnector = (ServiceConnector) target;
                            serviceConnector.bound = false;
                            serviceConnector.remote = null;
                            serviceConnector.serviceConnection = null;
                        }

                        serviceConnector = (ServiceConnector) target;
                        serviceConnector.clearConnection();

                    } else {
                        serviceConnector = (ServiceConnector) target;
                        serviceConnector.logger.log("Leaving the connection open for other ongoing calls.");
                    }
                }

                break;

            default:
                ServiceConnectionImpl connection = (ServiceConnectionImpl) target;
                ServiceConnector connector = connection.owner;
                connector.logger.log("unlinkToDeath");
                BinderProxy proxy = (BinderProxy) connector.remote;
                // remote must be non-null and a BinderProxy here; unlinkToDeath is called with
                // flags 0.
                IBinder iBinder = proxy.binder;
                BinderDeathHandler binderDeathHandler = connector.deathRecipient;
                iBinder.unlinkToDeath(binderDeathHandler, 0);
                connector = connection.owner;
                connector.remote = null;
                connector.bound = false;
        }
    }
}
