/*
 * Lazily created process-wide singleton that posts Runnables to a Handler on the main Looper.
 * getInstance uses double-checked locking on the class together with a volatile field.
 * postToMainThread likewise creates the Handler once under the holder's lock, then posts the task.
 */
package app.mainthread;

import app.executor.HandlerBase;

import tasks.DirectExecutor;

import android.os.Looper;

public final class MainThreadHelper extends HandlerBase {
    public static final DirectExecutor lock = new DirectExecutor(1);
    public static volatile MainThreadHelper instance = null;
    public BallSearch handlerHolder;

    public static MainThreadHelper getInstance() {
        MainThreadHelper obj;
        if (instance != null) {
            return instance;
        }
        synchronized (MainThreadHelper.class) {
            if (instance == null) {
                obj = new MainThreadHelper();
                obj.handlerHolder = new BallSearch();
                // instance is assigned only after handlerHolder is set, so other threads never see
                // a helper without its holder.
                instance = obj;
            }
        }
        return instance;
    }

    public final void postToMainThread(Runnable task) {
        BallSearch holder = this.handlerHolder;

        if (holder.handler == null) {
            synchronized (holder.lock) {
                if (holder.handler == null) {
                    holder.handler = BallSearch.createHandler(Looper.getMainLooper());
                }
            }
        }

        holder.handler.post(task);
    }
}
