/*
 * Passes a `Task` to an executor in a way chosen by `mode`. Modes 0 and 1 cast the executor to
 * `ExecutorService` or `MainThreadExecutor` and submit a `TaskRunnable`. Mode 2, set by the
 * `OnCompleteListener` constructor, submits unconditionally. Mode 3, set by the `FailureHandler`
 * constructor, submits only for tasks that neither succeeded nor were cancelled, and only while a
 * listener is present.
 */
package tasks;

import common.MainThreadExecutor;
import common.TaskRunnable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Task Dispatcher Mechanism
 */
public final class TaskDispatcher implements TaskHandler, FailureHandler {

    public final int mode;
    public final Executor executor;
    public final Object lock;
    public final Object listener;

    // Primary constructor to initialize all required properties
    public TaskDispatcher(Executor executor, Continuation continuation, Task task, final int mode) {
        this.mode = mode;
        this.executor = executor;
        this.lock = continuation;
        this.listener = task;
    }

    private void dispatchComplete(Task task) {
        synchronized (lock) {
        }
        executor.execute(new TaskRunnable(9, this, task));
    }

    @Override
    public final void handle(final Task task) {
        switch (mode) {
            case 0:
                ((ExecutorService) executor).execute(new TaskRunnable(7, this, task));
                return;
            case 1:
                ((MainThreadExecutor) executor).execute(new TaskRunnable(8, this, task));
                return;
            case 2:
                dispatchComplete(task);
                return;
            default:
                if (!task.isSuccessful() && !task.cancelled) {
                    synchronized (lock) {
                        if ((FailureHandler) listener == null) {
                            return;
                        }
                    }
                    executor.execute(new TaskRunnable(10, this, task));
                }
                return;
        }
    }

    /**
     * Valid only when `listener` holds a `Task`, as the four-argument constructor stores.
     */
    @Override
    public void onFailure(final Exception exception) {
        ((Task)listener).setException(exception);
    }

    public TaskDispatcher(Executor executor, OnCompleteListener listener) {
        this.mode = 2;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    public TaskDispatcher(Executor executor, FailureHandler listener) {
        this.mode = 3;
        this.lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }
}
