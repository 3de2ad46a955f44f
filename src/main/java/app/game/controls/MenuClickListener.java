/*
 * Dispatches the main-menu and in-game menu buttons by action code. Codes 9 and 10 and the default
 * start single, PvC and PvP setups, and 5 to 7 pick the PvC difficulty. Codes 3 and 8 open the
 * rules and statistics dialogs, and 0, 1, 2 and 4 resume, quit to the main panel or show an ad.
 * Each setup case records gameStatus and updates the screen size before setupGameLayout. The ball
 * speed is then derived from the status.
 */
package app.game.controls;

import android.app.Dialog;
import android.media.AudioManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.android.poolbilliard.GameActivity;

import app.ads.AdTiming;
import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.billiard.GameMode;
import app.billiards.ball.Ball;

public final class MenuClickListener implements View.OnClickListener {
    public final int     action;
    public final OptionsPanel owner;

    public MenuClickListener(OptionsPanel panel, int action) {
        this.action = action;
        this.owner = panel;
    }
    @Override
    public final void onClick(View btn) {
        switch (action) {
            /* Set up a game for one player mode */
            case 9: {
                GameActivity host = owner.activity;
                host.disableButton(btn);
                // gameStatus must be set before gameSpeedFor reads it, or the ball speed would
                // follow the previous mode.
                host.gameStatus = R.GameMode.SINGLE;
                DisplayUtils.updateScreenSize(host);
                Ball.setDifficulty(PoolUtils.gameSpeedFor(host.gameStatus));
                host.setupGameLayout();
                break;
            }
            /* Set up a game for Player vs Player mode */
            default: {
                // Any action code without its own case lands here, whatever its place among the
                // labels. So an unknown code starts a PvP game.
                GameActivity host = owner.activity;
                host.disableButton(btn);
                host.gameStatus = R.GameMode.PvP;
                DisplayUtils.updateScreenSize(host);
                Ball.setDifficulty(PoolUtils.gameSpeedFor(host.gameStatus));
                host.setupGameLayout();
                break;
            }
            /* Set up a game for Player vs Computer mode */
            case 10: {
                GameActivity host = owner.activity;
                host.disableButton(btn);
                host.gameStatus = R.GameMode.PvC;
                DisplayUtils.updateScreenSize(host);
                // PvC does not start at once. It swaps the panel for a difficulty chooser whose
                // three buttons get actions 5, 6 and 7, and those cases start the game. gameStatus
                // stays PvC until then.
                owner.inflatePanel(2131296262);
                ((TextView) owner.panelView.findViewById(2131165271)).setText(2131427367);
                MenuClickListener easy = new MenuClickListener(owner, 5);
                MenuClickListener normal = new MenuClickListener(owner, 6);
                MenuClickListener hard = new MenuClickListener(owner, 7);
                Button easyButton = (Button) owner.panelView.findViewById(2131165236);
                easyButton.setText(2131427363);
                easyButton.setOnClickListener(easy);
                Button normalButton = (Button) owner.panelView.findViewById(2131165237);
                normalButton.setText(2131427365);
                normalButton.setOnClickListener(normal);
                Button hardButton = (Button) owner.panelView.findViewById(2131165238);
                hardButton.setText(2131427364);
                hardButton.setOnClickListener(hard);
                // Switching the panel mode after wiring the buttons means the chooser is complete
                // when it is shown.
                owner.setMode(4);
                break;
            }

            /* Rules options dialog */
            case 3: {
                Dialog dialog = new Dialog(owner.activity, 2131492865);
                dialog.setContentView(2131296260);
                dialog.setTitle(2131427328);
                // Eight-ball rules show a group of three check boxes. Any other rules show the
                // foul-penalty spinner instead.
                if (PoolUtils.isEightBall()) {
                    dialog.findViewById(2131165285).setVisibility(View.VISIBLE);
                    CompoundButton suitBox = (CheckBox) dialog.findViewById(2131165253);
                    suitBox.setChecked(PoolUtils.canChooseSuitOnFirstStrike);
                    // Each box gets an OptionCheckListener code: 0 for suit choice, 2 for scratch
                    // on black and 1 for resetting the black. These match that listener's cases.
                    suitBox.setOnCheckedChangeListener(new OptionCheckListener(0));
                    CompoundButton scratchBox = (CheckBox) dialog.findViewById(2131165255);
                    scratchBox.setChecked(PoolUtils.loseIfScratchOnBlack);
                    scratchBox.setOnCheckedChangeListener(new OptionCheckListener(2));
                    CompoundButton resetBox = (CheckBox) dialog.findViewById(2131165257);
                    // resetBlackOnBreak is an int, so the box is checked only when it equals 1.
                    resetBox.setChecked(PoolUtils.resetBlackOnBreak == 1);
                    resetBox.setOnCheckedChangeListener(new OptionCheckListener(1));
                } else {
                    View rulesView = dialog.findViewById(2131165288);
                    rulesView.setVisibility(View.VISIBLE);
                    owner.adjustMinWidth(rulesView);
                    Spinner spinner = (Spinner) dialog.findViewById(2131165266);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(owner.activity,
                            com.soltenix.android.poolbilliard.R.array.penalty_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    // The spinner position is the penalty value itself. SpinnerSelectListener
                    // skips the first selection it sees for this adapter, so filling the spinner
                    // here does not save the value again.
                    spinner.setSelection(PoolUtils.foulPenalty);
                    spinner.setOnItemSelectedListener(new SpinnerSelectListener(owner, 0));
                }
                dialog.findViewById(2131165240).setOnClickListener(new DismissClickListener(dialog, 0));
                // While the dialog is open, the volume keys adjust the music stream.
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.show();
                break;
            }

            /* Hard difficulty */
            case 7: {
                GameActivity host = owner.activity;
                host.disableButton(btn);
                // Sets the chosen difficulty before the ball speed is recomputed from the PvC
                // status set in case 10.
                owner.gameView.setDifficulty(GameMode.HARD);
                Ball.setDifficulty(PoolUtils.gameSpeedFor(host.gameStatus));
                host.setupGameLayout();
                break;
            }

            /* Normal difficulty */
            case 6: {
                GameActivity host = owner.activity;
                host.disableButton(btn);
                owner.gameView.setDifficulty(GameMode.NORMAL);
                Ball.setDifficulty(PoolUtils.gameSpeedFor(host.gameStatus));
                host.setupGameLayout();
                break;
            }

            /* Easy difficulty */
            case 5: {
                GameActivity host = owner.activity;
                host.disableButton(btn);
                owner.gameView.setDifficulty(GameMode.EASY);
                Ball.setDifficulty(PoolUtils.gameSpeedFor(host.gameStatus));
                host.setupGameLayout();
                break;
            }
            /* Resume the game */
            case 0:
                try {
                    // The listener is removed before resuming, and any failure is logged instead
                    // of crashing the click.
                    btn.setOnClickListener(null);
                    owner.resumeGame();
                } catch (Throwable err) {
                    PoolUtils.logException("BilliardApp", err);
                }
                break;

            case 2:
                btn.setOnClickListener(null);
                // Clears delayedHide, which action 1 of ActionClickListener sets. It then only
                // shows an ad if one is due and does not rebuild the layout.
                owner.delayedHide = false;
                try {
                    AdTiming.showAdIfDue(owner.activity);
                } catch (Throwable err) {
                    PoolUtils.logException("BilliardApp", err);
                }
                break;

            /* Resume the game */
            case 4:
                // Unlike case 0, this keeps its listener and has no try block, so an exception
                // from resumeGame propagates.
                owner.resumeGame();
                break;

            case 1:
                try {
                    btn.setOnClickListener(null);
                    GameActivity host = owner.activity;
                    host.adManager.tryShowAd(host);
                    // Stops the game view's worker threads and cancels menu callbacks before the
                    // main panel is shown.
                    host.gameView.workers.stopThreads();
                    host.menuController.cancelCallbacks();
                    host.menuController.showMainPanel();
                } catch (Throwable err) {
                    PoolUtils.logException("BilliardApp", err);
                }
                break;

            /* Statistics dialog */
            case 8: {
                Dialog dialog = new Dialog(owner.activity, 2131492865);
                dialog.setContentView(2131296265);
                dialog.setTitle(2131427429);
                // Each difficulty writes its statistics into its own pair of views in the dialog.
                OptionsPanel.fillStats(dialog, GameMode.EASY, 2131165245, 2131165246);
                OptionsPanel.fillStats(dialog, GameMode.NORMAL, 2131165249, 2131165250);
                OptionsPanel.fillStats(dialog, GameMode.HARD, 2131165247, 2131165248);
                dialog.findViewById(2131165240).setOnClickListener(new DismissClickListener(dialog, 1));
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.show();
                break;
            }
        }
    }
}
