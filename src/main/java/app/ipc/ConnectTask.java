/*
 * Runs a connect request: under the connector's lock it registers the second completion source,
 * attaches a listener to its task, counts one more use of the connection and starts the connection
 * with the given connected task.
 */
package app.ipc;

import app.review.ServiceConnectedTask;
import common.ConnectionNotifier;
import tasks.TaskCompletionSource;

public final class ConnectTask extends CallbackTask {

    public final TaskCompletionSource callback2;

    public final ServiceConnectedTask serviceBinder;

    public final ServiceConnector owner;

    public ConnectTask(ServiceConnector connector, TaskCompletionSource taskCompletionSource, TaskCompletionSource taskCompletionSource2,
            ServiceConnectedTask connectedTask) {
        super(taskCompletionSource);
        this.callback2 = taskCompletionSource2;
        this.serviceBinder = connectedTask;
        this.owner = connector;
    }

    @Override
    public final void execute() {

        ServiceConnector connector = this.owner;

        synchronized (connector.lock) {

            TaskCompletionSource source = this.callback2;
            ServiceConnector target = this.owner;
            target.callbacks.add(source);
            source.task
                    .addListener(new ConnectionNotifier(12, target, source));
            // getAndIncrement returns the count from before this call, so a value above zero means
            // an earlier request has not yet been released; startConnection runs in either case.
            if (this.owner.connectCount.getAndIncrement() > 0) {
                this.owner.logger.log("Already connected to the service.");
            }

            ServiceConnector.startConnection(this.owner, this.serviceBinder);
        }

    }
}
