package tasks;

import util.Checks;

/**
 * Completes the underlying {@link Task} with either a result or an exception.
 * Only the first completion takes effect.
 */
public final class TaskCompletionSource {
    public final Task task = new Task();

    public final void setException(Exception e) {
        Task task = this.task;
        Checks.checkNotNull(e, "Exception must not be null");
        // Testing and setting under the lock lets only the first completion store its value. Later
        // calls return with no effect.
        synchronized(task.lock) {
            if (!task.completed) {
                task.completed = true;
                task.exception = e;
            } else {
                return;
            }
        }

        // Runs outside the lock on the completing thread, once per task; the continuation must be
        // non-null.
        task.continuation.apply(task);
    }

    public final void setResult(Object result) {
        Task task = this.task;
        synchronized(task.lock) {
            if (!task.completed) {
                task.completed = true;
                task.result = result;
            } else {
                return;
            }
        }

        task.continuation.apply(task);
    }
}
