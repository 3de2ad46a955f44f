/*
 * Reacts to a finished `Task` according to `mode`. Mode 0 acts only on cancelled tasks and other
 * modes only on successful ones. In each case it first checks under `lock` that `dispatcher` is
 * set, then runs a `Handler2` or `TaskRunnable` synchronously on the caller's thread.
 */
package tasks;

import common.Handler2;
import common.TaskRunnable;

/**
 * The mechanism of completing of a {@link Task}
 */
public final class CompletionHandler implements TaskHandler {
    /**
     * Zero selects cancellation handling; every other value selects success handling.
     */
    public final int mode;
    public final Object lock;
    public final DirectExecutor executor;
    public final TaskDispatcher dispatcher;

    // Primary constructor to initialize all required properties
    public CompletionHandler(DirectExecutor executor, TaskDispatcher dispatcher, int mode) {
        this.mode = mode;
        this.lock = new Object();
        this.executor = executor;
        this.dispatcher = dispatcher;
    }

    private void dispatchCancelled(Task task) {
        if (task.cancelled) {
            synchronized(lock) {
                // A null dispatcher means there is nothing to notify, so the task is ignored.
                if (dispatcher == null) {
                    return;
                }
            }

            // Runs on the calling thread
            new Handler2(9, this).run();
        }
    }

    @Override
    public final void handle(final Task task) {
        switch (mode) {
            case 0:
                dispatchCancelled(task);
                return;
            default:
                if (task.isSuccessful()) {
                    synchronized (lock) {
                        if (dispatcher == null) {
                            return;
                        }
                    }
                    // Runs on the calling thread
                    new TaskRunnable(11, this, task).run();
                }
                return;
        }
    }
}
