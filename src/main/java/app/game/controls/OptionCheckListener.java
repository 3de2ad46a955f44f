package app.game.controls;

import android.widget.CompoundButton;

import app.ads.PoolUtils;

public final class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int     choice;

    public OptionCheckListener(int choice) {
        this.choice = choice;
    }
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (choice) {
            case 0:
                PoolUtils.packageSpecific = checked;
                PoolUtils.putBooleanPref("can_choose_suit_on_first_strike",
                        PoolUtils.packageSpecific);
                break;
            case 1:
                PoolUtils.pocketCount = checked ? 1 : 0;
                PoolUtils.putIntPref("reset_black_on_break", PoolUtils.pocketCount);
                break;
            case 2:
                PoolUtils.ownerPresent = checked;
                PoolUtils.putBooleanPref("lose_if_scratch_on_black",
                        PoolUtils.ownerPresent);
                break;
            default:
                PoolUtils.debugMode = checked;
                PoolUtils.putBooleanPref("tap_to_aim", PoolUtils.debugMode);
                break;
        }
    }
}
