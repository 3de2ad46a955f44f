package tasks;

import app.mainthread.MainThreadHelper;

import java.util.concurrent.Executor;

/**
 * Runs runnables on the calling thread in mode 0, otherwise hands them to the
 * executor held by {@link MainThreadHelper}.
 */
public final class DirectExecutor implements Executor {
    public final int mode;

    // Primary constructor to initialize all required properties
    public DirectExecutor(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(final Runnable runnable) {
        switch (mode) {
            case 0:
                // Exceptions from the runnable propagate to the caller of execute.
                runnable.run();
                return;
            // Every non-zero mode takes this path.
            default:
                MainThreadHelper.getInstance().handlerHolder.instance.execute(runnable);
                return;
        }
    }
}
