/*
 * The payload's type depends on mode, so a caller must pair them correctly or the cast throws.
 * Mode 0 shows the options panel's view, and 1 redraws a player indicator's number bitmap. Mode 2
 * finishes ad SDK setup, and 3 starts an ActivityTask on its own thread. Any other mode stops the
 * sound keep-alive and physics threads of a PhysicsThreadManager.
 */
package app.game.controls;

import android.graphics.Bitmap;
import android.view.View;

import app.ads.AdManager;
import app.ads.InitCallbackHandler;
import app.ads.PhysicsThreadManager;
import app.ads.PoolUtils;
import app.billiard.PlayerIndicator;
import audio.SoundKeepAlive;
import R.ActivityTask;
import graphics.BitmapUtils;

/**
 * Runnable that performs one of several tasks, chosen by its mode.
 */
public final class TaskRunnable implements Runnable {

    /** Discriminator controlling which branch of {@link #run()} executes. */
    public final int mode;
    public final Object payload;

    public TaskRunnable(int mode, Object payload) {
        this.mode    = mode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                OptionsPanel dlg = (OptionsPanel) payload;
                final View panelView = dlg.panelView;
                if (panelView != null)
                    panelView.setVisibility(View.VISIBLE);
                break;
            }

            case 1: {
                final PlayerIndicator indicator = (PlayerIndicator) payload;

                Object lock = indicator.lock;
                Bitmap oldBmp;
                synchronized(lock) {
                    // When a bitmap already exists for the current position, there is nothing to
                    // redraw and the task returns at once.
                    if(indicator.image != null &&
                            indicator.position == indicator.lastIndex)
                        return;
                    oldBmp = indicator.image;
                    // The new bitmap and its index are swapped in under the indicator's lock, and
                    // firstFrame is set on the game.
                    indicator.image = BitmapUtils.makeNumberBitmap(indicator.position);
                    indicator.lastIndex = indicator.position;
                    indicator.game.firstFrame = true;
                }

                try {
                    // The old bitmap is recycled only after this 100 ms wait outside the lock, so
                    // it is not freed right at the swap.
                    Thread.sleep(100L);
                } catch (final InterruptedException err) {
                    PoolUtils.logException("BilliardApp", err);
                }
                if (oldBmp != null)
                    oldBmp.recycle();
                break;
            }

            case 2: {
                final AdManager am = ((InitCallbackHandler) payload).manager;
                // A ready SDK gets the app volume set; otherwise the load is reported as failed.
                if (am.sdkReady)
                    am.setAppVolume();
                else
                    am.onLoadFailed("sdk init fail");
                break;
            }

            case 3:
                // The task runs on a new thread, so run() returns without waiting for it.
                new Thread((ActivityTask) payload).start();
                break;

            default: {
                final PhysicsThreadManager tm = (PhysicsThreadManager) payload;
                /* Stop the sound-keep-alive thread. */
                final SoundKeepAlive keepAlive = tm.soundKeepAlive;
                if(keepAlive != null) {
                    // running is cleared before the interrupt, and the reference is dropped so a
                    // fresh keep-alive thread can be created later.
                    keepAlive.running = false;
                    tm.soundKeepAlive.interrupt();
                    tm.soundKeepAlive = null;
                }
                tm.stopThreads();

                // The pocket-picked callback is removed only while the table's line is visible.
                if (tm.table.lineVisible)
                    tm.handler.removeCallbacks(tm.table.pocketPickedRunnable);
                break;
            }
        }
    }
}
