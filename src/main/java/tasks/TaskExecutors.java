package tasks;

import common.MainThreadExecutor;

/**
 * Holds shared executors, created once when this class loads.
 */
public abstract class TaskExecutors {

    public static final MainThreadExecutor mainExecutor = new MainThreadExecutor();

    /**
     * Runs tasks directly on the calling thread.
     */
    public static final DirectExecutor directExecutor = new DirectExecutor(0);
}
