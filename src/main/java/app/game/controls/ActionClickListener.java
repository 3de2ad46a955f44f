/*
 * Handles two panel buttons that leave the options panel and rebuild the game layout. Action 0
 * cancels the menu controller's callbacks and tries to show an ad before calling setupGameLayout.
 * Action 1 marks the panel for delayed hiding, shows an ad only if AdTiming says one is due, then
 * cancels the panel's callbacks. Any other action code does nothing.
 */
package app.game.controls;

import android.view.View;

import com.soltenix.android.poolbilliard.GameActivity;

import app.ads.AdTiming;
import app.ads.PoolUtils;

public final class ActionClickListener implements View.OnClickListener {
    public final int     action;
    public final OptionsPanel panel;

    public ActionClickListener(int action, OptionsPanel panel) {
        this.action = action;
        this.panel = panel;
    }
    @Override
    public final void onClick(View btn) {
        switch (action) {
            case 0: {
                // Detaching the listener first keeps a second tap, made before the layout changes,
                // from running this again.
                btn.setOnClickListener(null);
                GameActivity host = this.panel.activity;
                host.menuController.cancelCallbacks();
                host.adManager.tryShowAd(host);
                host.setupGameLayout();
                break;
            }
            case 1: {
                final OptionsPanel dialog = this.panel;
                GameActivity host = dialog.activity;
                btn.setOnClickListener(null);
                dialog.delayedHide = true;
                // A failure while showing the ad is only logged, so the layout is still set up.
                try {
                    AdTiming.showAdIfDue(host);
                } catch (final Throwable err) {
                    PoolUtils.logException("BilliardApp", err);
                }
                dialog.cancelCallbacks();
                host.setupGameLayout();
                break;
            }
        }
    }
}
