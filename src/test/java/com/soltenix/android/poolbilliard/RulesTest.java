package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
