package app.game.controls;

import android.widget.SeekBar;

import com.soltenix.android.poolbilliard.GameActivity;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import R.GameMode;
import R.GameView;

/**
 * Writes the seek bar value to PoolUtils.gameSpeed and stores it under "game_speed". Once a mode
 * is set, it also pushes the recomputed ball count to Ball and the table.
 */
public final class GameSpeedListener implements SeekBar.OnSeekBarChangeListener {
    public final OptionsPanel owner;

    public GameSpeedListener(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        GameActivity activity = owner.activity;
        PoolUtils.gameSpeed = progress;
        PoolUtils.putIntPref("game_speed", progress);
        GameView gameView = activity.gameView;
        // Before a mode is set there is nothing to recompute, so only the preference is stored.
        if (gameView.modeSet) {
            GameMode mode = gameView.mode;
            BoardView table = gameView.table;
            int speed = PoolUtils.gameSpeedFor(mode);
            Ball.setDifficulty(speed);
            table.refreshLayout(speed);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
