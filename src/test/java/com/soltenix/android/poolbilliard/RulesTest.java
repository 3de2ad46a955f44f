package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import R.GameView;
import app.billiard.PlayerIndicator;
import app.billiards.ball.Ball;
import app.game.controls.BoardView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void legalPotKeepsTheTurnAndGivesTheGroup() {
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", true);
        PlayerIndicator one = v.playerOne;
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        assertSame(one, v.currentPlayer);
        assertEquals(1, one.ballType);
        assertEquals(2, v.playerTwo.ballType);
        assertEquals(v.activity.getString(R.string.human_group_red), v.leftLabel.getText().toString());
        assertEquals(1, one.position);
        assertNotNull(one.image);
    }

    @Test
    public void missPassesTheTurn() {
        GameView v = Play.start(2, R.id.button4Exit);
        Play.shot(v, Play.ball(v, 3));
        assertSame(v.playerTwo, v.currentPlayer);
        assertFalse(v.cueBall.inHand);
        assertEquals(View.VISIBLE, v.rightLabel.getVisibility());
        assertEquals(View.INVISIBLE, v.leftLabel.getVisibility());
    }

    @Test
    public void ballInHandStaysInTheKitchenOnTheBreakOnly() {
        GameView v = Play.start(2, R.id.button4Exit);
        Ball cue = v.cueBall;
        assertTrue(cue.inHand);
        drag(v, cue, 400);
        assertTrue(cue.posX + Ball.IMPULSE_SCALE < BoardView.leftZoneRight);
        // a scratch: the cue ball comes back in hand for the opponent, anywhere on the table
        Play.shot(v, Play.ball(v, 3), cue);
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(cue.inHand);
        assertFalse(cue.pocketed);
        drag(v, cue, 150);
        assertTrue(cue.posX > BoardView.leftZoneRight);
    }

    private static void drag(GameView v, Ball ball, float dx) {
        float x = (float) ball.centerX, y = (float) ball.centerY;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void foulsOfRuleSet2PassTheTurnWithBallInHand() {
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", true);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        // no contact
        Play.shot(v, null);
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(v.cueBall.inHand);
        // the opponent's ball first (player two plays yellow)
        Play.shot(v, Play.ball(v, 2));
        assertSame(v.playerOne, v.currentPlayer);
        assertTrue(v.cueBall.inHand);
        // the black first before the group is done
        Play.shot(v, Play.ball(v, 8));
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(v.cueBall.inHand);
        assertEquals(3, v.playerTwo.slotGap + v.playerOne.slotGap);
    }

    @Test
    public void groupIsOpenAfterABreakPotWithoutTheSuitOption() {
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", false);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        assertSame(v.playerOne, v.currentPlayer);
        assertFalse(v.playerOne.hasType());
        String tip = v.leftLabel.getText().toString();
        assertTrue(tip, tip.startsWith(v.activity.getString(R.string.TIP)) && tip.contains("red : yellow"));
    }

    @Test
    public void blackOnTheBreakIsRespottedOrLoses() {
        GameView v = Play.start(2, R.id.button4Exit, "reset_black_on_break", 1);
        Ball black = Play.ball(v, 8);
        Play.shot(v, Play.ball(v, 1), black);
        assertFalse(v.forceEnd);
        assertFalse(black.pocketed);
        assertTrue(Math.abs(black.posX - BoardView.dotPositions[5][0]) < 10 * Ball.BALL_RADIUS);

        v = Play.start(2, R.id.button4Exit, "reset_black_on_break", 0);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 8));
        assertTrue(v.forceEnd);
        assertTrue(v.playerTwo.isPending);
    }

    @Test
    public void freePyramidBallIsChosenByTapDialogOrPicker() {
        GameView v = Play.start(0, R.id.button4Exit, "tap_to_aim", false);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        assertTrue(v.ballPickEnabled);
        // a tap on a ball makes it the cue ball
        Ball five = Play.ball(v, 5);
        Play.touch(v, five.centerX, five.centerY, 300);
        assertSame(five, v.cueBall);
        assertTrue(five.isCueBall);
        // the picker panel lists the balls left and hands the pick on
        assertEquals(View.VISIBLE, v.adView.panel.getVisibility());
        assertEquals(14, v.adView.i.size());
        View picker = v.adView.panel.findViewById(R.id.ball_picker);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Games.idle(100);
        Dialog list = ShadowDialog.getLatestDialog();
        int at = v.adView.i.indexOf("9");
        ((ListView) list.findViewById(R.id.picker_list)).performItemClick(null, at, 0);
        Games.idle(100);
        assertSame(Play.ball(v, 9), v.cueBall);
        assertFalse(list.isShowing());
    }

    @Test
    public void tapToAimOpensTheBallDialog() {
        GameView v = Play.start(0, R.id.button4Exit, "tap_to_aim", true);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        Ball six = Play.ball(v, 6);
        Play.touch(v, six.centerX, six.centerY, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_lock_ball).performClick();
        assertSame(six, v.cue.target);
        assertFalse(dialog.isShowing());
        Play.touch(v, six.centerX, six.centerY, 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_highlight_fastest_pocket).performClick();
        assertSame(six, v.cue.target);
    }

    @Test
    public void freePyramidFoulPenaltyFollowsTheOption() {
        GameView v = Play.start(0, R.id.button4Exit, "penalty_on_foul_ru", 0);
        Play.shot(v, null);
        assertEquals(-1, v.playerOne.position);
        assertSame(v.playerTwo, v.currentPlayer);
        v = Play.start(0, R.id.button4Exit, "penalty_on_foul_ru", 1);
        Play.shot(v, null);
        assertEquals(0, v.playerOne.position);
        assertEquals(1, v.playerTwo.position);
    }

    @Test
    public void freePyramidCueBallPottedAfterContactScoresAndIsReplaced() {
        GameView v = Play.start(0, R.id.button4Exit);
        Ball cue = v.cueBall;
        Play.shot(v, Play.ball(v, 2), cue);
        assertEquals(1, v.playerOne.position);
        assertSame(v.playerOne, v.currentPlayer);
        assertTrue(cue.pocketed);
        assertTrue(v.cueBall != cue && !v.cueBall.pocketed);
    }

    @Test
    public void ruleSet1PenaltyBallIsPlacedInItsPocket() {
        GameView v = Play.start(1, R.id.button4Exit);
        Ball cue = v.cueBall;
        Play.shot(v, Play.ball(v, 1), cue);
        assertTrue(v.cueBallInHand);
        assertFalse(cue.pocketed);
        assertSame(v.playerOne, v.currentPlayer);
        assertEquals(View.VISIBLE, v.leftLabel.getVisibility());
        assertEquals(v.activity.getString(R.string.ball_in_hand_pc), v.leftLabel.getText().toString());
        Ball seven = Play.ball(v, 7);
        Play.touch(v, seven.centerX, seven.centerY, 50);
        assertTrue(v.lineVisible);
        Games.idle(1300);
        assertTrue(seven.pocketed);
        Play.frames(v);
        assertFalse(v.lineVisible);
        assertSame(v.playerOne, v.currentPlayer);
        assertEquals(1, v.playerOne.position);
    }

    @Test
    public void computerBreaksWithFirstMoveSetting() {
        GameView v = Play.start(2, R.id.button4Options, "first_move", 1);
        Games.click(v.activity, 2131165236);
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(v.currentPlayer.isComputer);
        // a touch on the computer's turn asks to wait
        Play.touch(v, 300, 100, 50);
        assertEquals(v.activity.getString(R.string.wait_dialog), v.rightLabel.getText().toString());
    }
}
