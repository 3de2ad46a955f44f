/*
 * Runnable base whose run calls execute and hands any thrown Exception to the callback, if one was
 * given; throwables that are not Exceptions propagate out of run.
 */
package app.ipc;

import tasks.TaskCompletionSource;

public abstract class CallbackTask implements Runnable {

    public final TaskCompletionSource callback;

    /**
     * Tasks built this way have no callback, so exceptions from execute are dropped.
     */
    public CallbackTask() {
        this.callback = null;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception exc) {
            TaskCompletionSource taskCompletionSource = this.callback;
            if (taskCompletionSource != null) {
                taskCompletionSource.setException(exc);
            }
        }
    }

    public CallbackTask(TaskCompletionSource taskCompletionSource) {
        this.callback = taskCompletionSource;
    }

    public abstract void execute();
}
