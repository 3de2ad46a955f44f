package widgets;

import android.view.View;

import com.google.android.gms.internal.ads.Ad;

import java.util.ArrayList;

/**
 * Runs on the UI thread for the ball-picker panel: mode 0 shows it, mode 1 hides it, and mode 2
 * refills its list with the balls that may be picked now.
 */
public final class AdTask implements Runnable {
    public final Ad ad;
    public final int mode;

    public AdTask(Ad ad, int mode) {
        this.ad = ad;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.ad.panel.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.ad.panel.setVisibility(View.GONE);
                break;
            default: {
                ArrayList<Integer> balls = this.ad.gameView.getListOfBalls();
                this.ad.ballIds.clear();
                for (Integer id : balls) {
                    this.ad.ballIds.add(String.valueOf(id));
                }
                break;
            }
        }
    }
}
