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
import app.billiards.ball.Ball;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameEndTest {

    /** Waits for the end dialog and checks its title. */
    private static void endDialog(GameView v, int title) {
        assertTrue(v.forceEnd);
        Games.idle(1000);
        assertEquals(2, v.menuController.panelMode);
        TextView t = v.menuController.panelView.findViewById(R.id.dialogTitle);
        assertEquals(v.activity.getString(title), t.getText().toString());
    }

    /** The current player pots its group, a ball a shot, then the black (with the cue ball). */
    private static void runTable(GameView v, Ball... withBlack) {
        int group = v.currentPlayer.ballType;
        for (Ball b : v.balls) {
            if (b.number == group && !b.pocketed) Play.shot(v, b, b);
        }
        assertFalse(v.forceEnd);
        Ball black = Play.ball(v, 8);
        Play.shot(v, black, withBlack.length > 0 ? new Ball[] {black, withBlack[0]} : new Ball[] {black});
    }

    @Test
    public void twoPlayerGameUnderRuleSet2EndsWithTheBlack() {
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", true);
        Play.shot(v, Play.ball(v, 9), Play.ball(v, 9));
        assertEquals(2, v.playerOne.ballType);
        Play.shot(v, Play.ball(v, 10));
        assertSame(v.playerTwo, v.currentPlayer);
        runTable(v);
        assertSame(v.playerTwo, v.currentPlayer);
        endDialog(v, R.string.g_joint_2);
        v.menuController.panelView.findViewById(R.id.dialogOkay).performClick(); // play again
        Games.idle(2000);
        assertEquals(0, v.menuController.panelMode);
        assertFalse(v.forceEnd);
        assertEquals(0, v.playerOne.position + v.playerTwo.position);
    }

    @Test
    public void twoPlayerGameUnderRuleSet0EndsAtEightPoints() {
        GameView v = Play.start(0, R.id.button4Exit);
        Play.shot(v, Play.ball(v, 1));
        for (int id = 1; id <= 8; id++) {
            assertFalse(v.forceEnd);
            Play.shot(v, Play.ball(v, id), Play.ball(v, id));
        }
        assertSame(v.playerTwo, v.currentPlayer);
        assertEquals(8, v.playerTwo.position);
        endDialog(v, R.string.g_joint_2);
    }

    @Test
    public void singlePlayerWinSavesScoreAndHighscore() {
        GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true,
            "highscore", 0, "n_games_won", 3);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        runTable(v);
        endDialog(v, R.string.g_challenge);
        assertTrue(v.playerOne.isPending && v.playerOne.tickCount > 0);
        assertEquals(v.playerOne.tickCount, Play.prefs().getInt("highscore", 0));
        assertEquals(4, Play.prefs().getInt("n_games_won", 0));
    }

    @Test
    public void scratchOnTheBlackLosesWithTheOption() {
        GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true,
            "lose_if_scratch_on_black", true);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        runTable(v, v.cueBall);
        endDialog(v, R.string.g_victory_s);
        assertFalse(v.playerOne.isPending);
    }

    @Test
    public void blackPottedEarlyLosesAgainstTheComputerAndCountsTheGame() {
        GameView v = Play.start(2, R.id.button4Options, "nPlayed_easy", 4);
        Games.click(v.activity, 2131165236);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        Play.shot(v, Play.ball(v, 8), Play.ball(v, 8));
        endDialog(v, R.string.g_computer_won);
        assertEquals(5, Play.prefs().getInt("nPlayed_easy", 0));
    }

    @Test
    public void ruleSet1SingleGameEndsWithOneBallLeftAndTheCueBallPotted() {
        GameView v = Play.start(1, R.id.button4Play);
        Ball[] pots = new Ball[15];
        for (int id = 1; id <= 14; id++) pots[id - 1] = Play.ball(v, id);
        pots[14] = v.cueBall;
        Play.shot(v, pots[0], pots);
        endDialog(v, R.string.g_challenge);
        assertEquals(15, v.playerOne.position);
    }
}
