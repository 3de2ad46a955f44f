/*
 * Receives the platform's bind callbacks and moves the work onto the connector's main handler: a
 * connect posts a ServiceConnectedTask carrying the new binder, a disconnect posts a
 * ServiceReleaseTask with opcode 1, which unlinks the death recipient and drops the remote
 * reference.
 */
package app.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.review.ServiceConnectedTask;

public final class ServiceConnectionImpl implements ServiceConnection {
    public final ServiceConnector owner;

    public ServiceConnectionImpl(ServiceConnector connector) {
        this.owner = connector;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        ServiceConnector connector = this.owner;

        connector.logger.log("ServiceConnectionImpl.onServiceConnected(%s)", componentName);

        ServiceConnectedTask connectedTask = new ServiceConnectedTask(this, iBinder);

        // Posted rather than run here, so the connector's state is changed on the handler's
        // thread.
        connector.mainHandler().post(connectedTask);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {

        ServiceConnector connector = this.owner;

        connector.logger.log("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);

        ServiceReleaseTask releaseTask = new ServiceReleaseTask(1, this);

        connector.mainHandler().post(releaseTask);
    }
}
