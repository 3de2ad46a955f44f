/*
 * Reacts to the fullscreen check box by storing the choice in PoolUtils.fullscreen and setting the
 * game view background to match. It saves the choice under "is_fullscreen" and flags the host
 * activity to redo its layout and restart on resume. The time of the last toggle is kept on the
 * owning OptionsPanel, so toggles that come too close together are rejected.
 */
package app.game.controls;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.soltenix.android.poolbilliard.GameActivity;

import app.ads.PoolUtils;
import R.GameView;

public final class FullscreenToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox  checkBox;
    public final OptionsPanel owner;

    public FullscreenToggleListener(OptionsPanel panel, CheckBox checkBox) {
        this.owner = panel;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        final OptionsPanel dlg = owner;
        final CompoundButton checkBox = this.checkBox;

        final long curTime = System.currentTimeMillis();
        // The stored time is updated even when the change is rejected, so each toggle is measured
        // against the one just before it.
        final long delta = curTime - dlg.lastFullscreenToggleTime;
        dlg.lastFullscreenToggleTime = curTime;
        /* Revert a change that follows the previous one within 500 ms */
        if (delta < 500) {
            checkBox.setChecked(!checked);
            return;
        }
        // Only a real change of the stored value saves the preference and raises the relayout
        // flags, so checking the box to its current state is a no-op.
        if (checked != PoolUtils.fullscreen) {
            GameActivity act = dlg.activity;
            PoolUtils.fullscreen = checked;
            // Fullscreen always uses opaque black; otherwise the other fixed opaque color is used.
            GameView.backgroundColor = PoolUtils.fullscreen ? 0xFF000000 : 0xFF444E6D;
            PoolUtils.putBooleanPref("is_fullscreen", PoolUtils.fullscreen);
            act.needsLayout = true;
            act.hasPendingRestart = true;
            act.rebuildOnResume = true;
        }
    }
}
