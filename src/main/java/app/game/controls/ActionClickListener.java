package app.game.controls;

import android.view.View;

import com.soltenix.android.poolbilliard.GameActivity;

import app.ads.PoolUtils;
import exit.ExitHolder;
import monetization.AdTiming;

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
                host.gameTimer.stop();
                host.adManager.cancelRetry(host);
                host.startGame();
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
                host.startGame();
                break;
            }
            default: {
                final ExitHolder ce = (ExitHolder) this.object;
                ce.state = 2;
                ce.activity.finish();
                break;
            }
        }
    }
}
