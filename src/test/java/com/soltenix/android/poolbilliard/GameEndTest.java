package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import R.GameView;
import app.billiard.PlayerIndicator;
import app.billiards.ball.Ball;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameEndTest {

    private static String title(GameView v) {
        return ((TextView) v.menuController.panelView.findViewById(R.id.dialogTitle)).getText().toString();
    }

    /** The current player pots every ball of its group, one a shot. */
    private static void runGroup(GameView v) {
        int group = v.currentPlayer.ballType;
        for (Ball b : v.balls) {
            if (b.number == group && !b.pocketed) Play.shot(v, b, b);
        }
    }

    @Test
    public void twoPlayerGameUnderRuleSet2EndsWithTheBlack() {
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", true);
        PlayerIndicator one = v.playerOne, two = v.playerTwo;
        Play.shot(v, Play.ball(v, 9), Play.ball(v, 9));
        assertEquals(2, one.ballType);
        Play.shot(v, Play.ball(v, 10));
        assertSame(two, v.currentPlayer);
        runGroup(v);
        assertSame(two, v.currentPlayer);
        assertEquals(3, two.ballType);
        assertFalse(v.forceEnd);
        Play.shot(v, Play.ball(v, 8), Play.ball(v, 8));
        assertTrue(v.forceEnd);
        Games.idle(1000);
        assertEquals(2, v.menuController.panelMode);
        assertEquals(v.activity.getString(R.string.g_joint_2), title(v));
        // play again
        v.menuController.panelView.findViewById(R.id.dialogOkay).performClick();
        Games.idle(2000);
        assertEquals(0, v.menuController.panelMode);
        assertFalse(v.forceEnd);
        assertEquals(0, v.playerOne.position + v.playerTwo.position);
    }

    @Test
    public void twoPlayerGameUnderRuleSet0EndsAtEightPoints() {
        GameView v = Play.start(0, R.id.button4Exit);
        Play.shot(v, Play.ball(v, 1));
        assertSame(v.playerTwo, v.currentPlayer);
        for (int id = 1; id <= 8; id++) {
            assertFalse(v.forceEnd);
            Play.shot(v, Play.ball(v, id), Play.ball(v, id));
        }
        assertSame(v.playerTwo, v.currentPlayer);
        assertEquals(8, v.playerTwo.position);
        assertTrue(v.forceEnd);
        Games.idle(1000);
        assertEquals(2, v.menuController.panelMode);
        assertEquals(v.activity.getString(R.string.g_joint_2), title(v));
    }

    @Test
    public void singlePlayerWinSavesScoreAndHighscore() {
        GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true,
            "highscore", 0, "n_games_won", 3);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        runGroup(v);
        Play.shot(v, Play.ball(v, 8), Play.ball(v, 8));
        Games.idle(1000);
        PlayerIndicator one = v.playerOne;
        assertTrue(one.isPending);
        assertTrue(one.tickCount > 0);
        assertEquals(one.tickCount, Play.prefs().getInt("highscore", 0));
        assertEquals(4, Play.prefs().getInt("n_games_won", 0));
        assertEquals(v.activity.getString(R.string.g_challenge), title(v));
    }

    @Test
    public void scratchOnTheBlackLosesWithTheOption() {
        GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true,
            "lose_if_scratch_on_black", true);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        runGroup(v);
        Play.shot(v, Play.ball(v, 8), Play.ball(v, 8), v.cueBall);
        Games.idle(1000);
        assertFalse(v.playerOne.isPending);
        assertEquals(v.activity.getString(R.string.g_victory_s), title(v));
    }

    @Test
    public void blackPottedEarlyLosesAgainstTheComputerAndCountsTheGame() {
        GameView v = Play.start(2, R.id.button4Options, "nPlayed_easy", 4, "nWon_easy", 2);
        Games.click(v.activity, 2131165236);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        Play.shot(v, Play.ball(v, 8), Play.ball(v, 8));
        assertTrue(v.playerTwo.isPending);
        Games.idle(1000);
        assertEquals(v.activity.getString(R.string.g_computer_won), title(v));
        assertEquals(5, Play.prefs().getInt("nPlayed_" + v.difficultyState.name, 0));
    }

    @Test
    public void ruleSet1SingleGameEndsWithOneBallLeftAndTheCueBallPotted() {
        GameView v = Play.start(1, R.id.button4Play);
        Ball[] pots = new Ball[15];
        for (int id = 1; id <= 14; id++) pots[id - 1] = Play.ball(v, id);
        pots[14] = v.cueBall;
        Play.shot(v, pots[0], pots);
        assertTrue(v.forceEnd);
        Games.idle(1000);
        assertTrue(v.playerOne.isPending);
        assertEquals(15, v.playerOne.position);
        assertEquals(v.activity.getString(R.string.g_challenge), title(v));
    }
}
