package app.game.controls;

import android.view.View;

import com.soltenix.android.poolbilliard.GameActivity;

import app.ads.AdTiming;
import app.ads.PoolUtils;

public final class ActionClickListener implements View.OnClickListener {
    public final int     action;
    public final Object object;

    public ActionClickListener(int action, Object object) {
        this.action = action;
        this.object = object;
    }
    @Override
    public final void onClick(View btn) {
        switch (action) {
            case 0: {
                btn.setOnClickListener(null);
                GameActivity host = ((OptionsPanel) this.object).activity;
                host.menuController.cancelCallbacks();
                host.adManager.tryShowAd(host);
                host.setupGameLayout();
                break;
            }
            case 1: {
                final OptionsPanel dialog = (OptionsPanel) this.object;
                GameActivity host = dialog.activity;
                btn.setOnClickListener(null);
                dialog.delayedHide = true;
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
