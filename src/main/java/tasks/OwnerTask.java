package tasks;

import android.view.View;

import app.ads.AdManager;
import app.ads.PoolUtils;
import app.billiard.AiShooter;
import app.game.controls.OptionsPanel;

/**
 * Runnable that performs one of several tasks, chosen by its mode.
 */
public final class OwnerTask implements Runnable {

    /** Discriminator controlling which branch of {@link #run()} executes. */
    public final int mode;
    public final Object owner;

    public OwnerTask(int mode, Object owner) {
        this.mode  = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 7: {
                // delayed hide of the scrim after a panel was removed
                OptionsPanel panel = (OptionsPanel) owner;
                if (panel.scrimView != null)
                    panel.scrimView.setVisibility(View.GONE);
                break;
            }

            case 8: {
                // the computer's shot, run on its own thread
                AiShooter shooter = (AiShooter) owner;
                try {
                    shooter.takeShot();
                } catch (IllegalAccessException | InterruptedException err) {
                    // the game or the turn changed while the shot was planned
                    PoolUtils.logException("AiShooter", err);
                }
                break;
            }

            case 10: {
                // the ad load retry posted by scheduleRetry
                AdManager manager = (AdManager) owner;
                manager.setupInterstitial(manager.activity);
                break;
            }

            default:
                break;
        }
    }
}
