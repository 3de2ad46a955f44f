/*
 * Applies a spinner choice to a PoolUtils setting and saves it. Choice 0 is the foul penalty, 1
 * the pocket size, 2 the power bar side and 3 the first move; any other value is the game rules.
 * Every case ignores the first selection for a new adapter and acts only when the value differs
 * from the stored one. The host activity is then told either to redo its layout and restart on
 * resume, or just to repaint.
 */
package app.game.controls;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.soltenix.android.poolbilliard.GameActivity;

import app.ads.PoolUtils;
import app.billiard.GameMode;
import app.billiards.ball.Ball;
import app.billiards.ball.Pocket;
import app.billiards.ball.CollisionFinder;
import R.GameView;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    public final int     choice;
    public final OptionsPanel owner;

    /** Last seen adapter; the first selection after a new adapter is ignored. */
    public Adapter    prevAdapter;

    public SpinnerSelectListener(OptionsPanel panel, int choice) {
        this.choice = choice;
        this.owner = panel;
        prevAdapter = null;
    }

    @Override
    public final void onItemSelected(final AdapterView parent, final View view, final int pos, final long id) {
        switch (choice) {
            case 2:
                // The first callback for a given adapter only records it. So the initial selection
                // made while filling the spinner is not saved, and a later adapter swap skips one
                // callback again.
                if (prevAdapter != parent.getAdapter()) {
                    prevAdapter = parent.getAdapter();
                    break;
                }
                // The position is mapped through poolLevels, so it must be a valid index into that
                // array. Choice 3 uses the same table.
                final int barSide = PoolUtils.poolLevels[pos];
                final GameActivity host = owner.activity;
                if (PoolUtils.powerBarSide != barSide) {
                    PoolUtils.powerBarSide = barSide;
                    PoolUtils.putIntPref("loc_strengthbar", barSide);
                    // During a pending break, a side change that moves the board's left padding
                    // needs a relayout on resume. Otherwise the power control frame is recomputed
                    // and the view repainted.
                    if (CollisionFinder.breakPending && BoardView.computeLeftPadding() != BoardView.leftPadding) {
                        host.needsLayout = true;
                        host.rebuildOnResume = true;
                    }else {
                        final GameView gv = host.gameView;
                        gv.powerControl.updateFrame();
                        gv.invalidate();
                    }
                }
                break;
            case 1:
                if (prevAdapter != parent.getAdapter()) {
                    prevAdapter = parent.getAdapter();
                    break;
                }
                // The stored pocket size comes from pocketSizeValues at the chosen position, not
                // from the position itself.
                final int pocketSize = PoolUtils.pocketSizeValues[pos];
                final GameActivity act = owner.activity;
                if (PoolUtils.pocketSize != pocketSize) {
                    PoolUtils.pocketSize = pocketSize;
                    PoolUtils.putIntPref("pocket_size", pocketSize);
                    /* Update the state of the ongoing game */
                    final GameView gv = act.gameView;
                    // On HARD with the -18 pocket size, the pocket variant is applied to the
                    // running game's difficulty state at once, before the restart flags are set.
                    if (gv.difficultyState.mode == GameMode.HARD && PoolUtils.pocketSize == -18)
                        Pocket.applyVariant(gv.difficultyState);
                    act.needsLayout = true;
                    act.hasPendingRestart = true;
                    act.rebuildOnResume = true;
                }
                break;
            case 0:
                if (prevAdapter != parent.getAdapter()) {
                    prevAdapter = parent.getAdapter();
                    break;
                }
                final GameActivity gameAct = owner.activity;
                // The penalty is the raw spinner position, the same index the rules dialog passes
                // to setSelection.
                if (PoolUtils.foulPenalty != pos) {
                    PoolUtils.foulPenalty = pos;
                    PoolUtils.putIntPref("penalty_on_foul_ru", pos);
                    /*  Change the point penalty for foul for all players */
                    final GameView gv = gameAct.gameView;
                    // Both players are advanced and a poll is scheduled so the running game picks
                    // up the new penalty.
                    gv.currentPlayer.advance();
                    gv.otherPlayer.advance();
                    gv.schedulePoll();
                }
                break;
            case 3:
                if (prevAdapter != parent.getAdapter()) {
                    prevAdapter = parent.getAdapter();
                    break;
                }
                final int firstMode = PoolUtils.poolLevels[pos];
                final GameActivity actInst = owner.activity;
                if (PoolUtils.firstMove != firstMode) {
                    PoolUtils.firstMove = firstMode;
                    PoolUtils.putIntPref("first_move", firstMode);
                    // The first move only matters before the break, so a rebuild is requested only
                    // while a break is still pending.
                    if (CollisionFinder.breakPending)
                        actInst.rebuildOnResume = true;
                }
                break;
            default:
                if (prevAdapter != parent.getAdapter()) {
                    prevAdapter = parent.getAdapter();
                    break;
                }
                final GameActivity mainAct = owner.activity;
                if (PoolUtils.gameRules != pos) {
                    PoolUtils.gameRules = pos;
                    // The ball speed multiplier follows the new rules: UNUSED_SCALE times 1.05 for
                    // eight-ball, otherwise exactly 1.0.
                    if (PoolUtils.isEightBall())
                        Ball.SPEED_MULT = Ball.UNUSED_SCALE * 1.05;
                    else
                        Ball.SPEED_MULT = 1.0;
                    PoolUtils.putIntPref("game_rules", PoolUtils.gameRules);
                    /* Update the state of the ongoing game */
                    final GameView gv = mainAct.gameView;
                    if (gv.difficultyState.mode == GameMode.HARD && PoolUtils.pocketSize == -18)
                        Pocket.applyVariant(gv.difficultyState);
                    // As with pocket size, a rules change needs a new layout and a restarted game
                    // on resume.
                    mainAct.needsLayout = true;
                    mainAct.hasPendingRestart = true;
                    mainAct.rebuildOnResume = true;
                }
        }
    }

    /**
     * No selection needs no action, since the stored values stay as they were.
     */
    @Override
    public final void onNothingSelected(final AdapterView parent) {}
}
