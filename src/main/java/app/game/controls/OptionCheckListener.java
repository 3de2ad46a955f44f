/*
 * Stores one check-box rule option in a static PoolUtils field and saves it to preferences at
 * once. Choices 0, 1 and 2 are eight-ball rule options, and any other value sets tap-to-aim.
 */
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
                PoolUtils.canChooseSuitOnFirstStrike = checked;
                PoolUtils.putBooleanPref("can_choose_suit_on_first_strike",
                        PoolUtils.canChooseSuitOnFirstStrike);
                break;
            case 1:
                // This option is kept as an int, 1 or 0, matching the equals-1 test used when the
                // rules dialog fills the box.
                PoolUtils.resetBlackOnBreak = checked ? 1 : 0;
                PoolUtils.putIntPref("reset_black_on_break", PoolUtils.resetBlackOnBreak);
                break;
            case 2:
                PoolUtils.loseIfScratchOnBlack = checked;
                PoolUtils.putBooleanPref("lose_if_scratch_on_black",
                        PoolUtils.loseIfScratchOnBlack);
                break;
            default:
                PoolUtils.tapToAim = checked;
                PoolUtils.putBooleanPref("tap_to_aim", PoolUtils.tapToAim);
                break;
        }
    }
}
