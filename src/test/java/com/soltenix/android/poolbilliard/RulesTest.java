/*
 * Robolectric tests of the game rules, each starting a game through Play.start with a rule-set
 * number, a main-menu button and MyPrefs key/value pairs, then scripting turns and checking the
 * GameView's current player, groups, scores, fouls, ball in hand and labels. As the in-line
 * comments and assertions use it, the first ball given to Play.shot is the one struck first (null
 * for no contact) and any further balls are those pocketed. Touches go through Play.touch on the
 * view or on a child view. Dialogs opened by a touch are fetched with ShadowDialog.getLatestDialog
 * and clicked directly.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import R.GameView;
import app.billiards.ball.Ball;
import app.game.controls.BoardView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * Reads the string through the game's activity, so labels are compared with the text the
     * program itself loads.
     */
    private static String text(GameView v, int id) {
        return v.activity.getString(id);
    }

    @Test
    public void legalPotKeepsTheTurnAndGivesTheGroup() throws InterruptedException {
        // With the group choice on, striking and pocketing ball 1 keeps the turn and gives player
        // one group 1 and player two group 2, shown as the red-group label.
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", true);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        assertSame(v.playerOne, v.currentPlayer);
        assertEquals(1, v.playerOne.ballType);
        assertEquals(2, v.playerTwo.ballType);
        assertEquals(text(v, R.string.human_group_red), v.leftLabel.getText().toString());
        assertEquals(1, v.playerOne.position);
        // Polls for at most 300 × 10 ms, about 3 s, so a slow drawing thread fails the next
        // assertion instead of hanging the test.
        for (int i = 0; i < 300 && v.playerOne.image == null; i++) Thread.sleep(10); // drawn on a thread
        assertNotNull(v.playerOne.image);
        // A miss passes the turn without ball in hand, and the turn labels swap sides: right
        // shown, left hidden.
        Play.shot(v, Play.ball(v, 3)); // a miss
        assertSame(v.playerTwo, v.currentPlayer);
        assertFalse(v.cueBall.inHand);
        assertEquals(View.VISIBLE, v.rightLabel.getVisibility());
        assertEquals(View.INVISIBLE, v.leftLabel.getVisibility());
    }

    @Test
    public void breakPotLeavesTheGroupOpenAndTheBlackIsRespottedOrLoses() {
        // Group choice off and the black respotted on the break: pocketing ball 1 and the black
        // keeps the turn, leaves both groups open, and puts the black back near dot 5.
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", false, "reset_black_on_break", 1);
        Ball black = Play.ball(v, 8);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1), black);
        assertSame(v.playerOne, v.currentPlayer);
        assertFalse(v.playerOne.hasType() || v.gameEnded || black.pocketed);
        // Only the x coordinate is checked, within ten ball radii of the dot.
        assertTrue(Math.abs(black.posX - BoardView.dotPositions[5][0]) < 10 * Ball.BALL_RADIUS);
        String tip = v.leftLabel.getText().toString();
        // With the groups still open the left label is a tip listing both groups as "red :
        // yellow".
        assertTrue(tip, tip.startsWith(text(v, R.string.TIP)) && tip.contains("red : yellow"));
        // With the respot option at 0, pocketing the black on the break ends the game and player
        // two wins.
        v = Play.start(2, R.id.button4Exit, "reset_black_on_break", 0);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 8));
        assertTrue(v.gameEnded && v.playerTwo.hasWon);
    }

    @Test
    public void scratchGivesBallInHandKeptInTheKitchenOnlyOnTheBreak() {
        // A default rule-set-2 game opens with the cue ball in hand, and a drag from it keeps its
        // right edge left of leftZoneRight on the break.
        GameView v = Play.start(2, R.id.button4Exit);
        Ball cue = v.cueBall;
        assertTrue(cue.inHand);
        Play.touch(v, cue.centerX, cue.centerY, 400, 50);
        assertTrue(cue.posX + Ball.BALL_DIAMETER < BoardView.leftZoneRight);
        // Striking ball 3 and pocketing the cue ball passes the turn and returns the cue ball to
        // hand unpocketed; after the break the same drag may take it past leftZoneRight.
        Play.shot(v, Play.ball(v, 3), cue);
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(cue.inHand);
        assertFalse(cue.pocketed);
        Play.touch(v, cue.centerX, cue.centerY, 150, 50);
        assertTrue(cue.posX > BoardView.leftZoneRight);
    }

    @Test
    public void foulsOfRuleSet2PassTheTurnWithBallInHand() {
        // Three fouls in a row (no contact, the opponent's group first, the black first), each
        // passing the turn with ball in hand; they alternate, so player one commits two and player
        // two one, and the sum is 3.
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", true);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        Play.shot(v, null); // no contact
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(v.cueBall.inHand);
        Play.shot(v, Play.ball(v, 2)); // the opponent's ball first: player two plays yellow
        assertSame(v.playerOne, v.currentPlayer);
        assertTrue(v.cueBall.inHand);
        Play.shot(v, Play.ball(v, 8)); // the black first
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(v.cueBall.inHand);
        assertEquals(3, v.playerTwo.foulCount + v.playerOne.foulCount);
    }

    @Test
    public void freePyramidBallIsChosenByTapOrPicker() {
        // In rule set 0 with tap-to-aim off, a touch on any ball after the opening pot makes it
        // the cue ball, and the picker panel lists 14 ball ids.
        GameView v = Play.start(0, R.id.button4Exit, "tap_to_aim", false);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        Ball five = Play.ball(v, 5);
        Play.touch(v, five.centerX, five.centerY, 0, 300);
        assertSame(five, v.cueBall);
        assertTrue(five.isCueBall);
        assertEquals(View.VISIBLE, v.ballPicker.panel.getVisibility());
        assertEquals(14, v.ballPicker.ballIds.size());
        // A touch on the picker opens a list dialog; clicking the row at the index of "9" makes
        // ball 9 the cue ball and closes the dialog.
        Play.touch(v.ballPicker.panel.findViewById(R.id.ball_picker), 5, 5, 0, 50);
        Dialog list = ShadowDialog.getLatestDialog();
        ((ListView) list.findViewById(R.id.picker_list)).performItemClick(null, v.ballPicker.ballIds.indexOf("9"), 0);
        assertSame(Play.ball(v, 9), v.cueBall);
        assertFalse(list.isShowing());
    }

    @Test
    public void tapToAimOpensTheBallDialog() {
        // With tap-to-aim on, a touch on a ball opens a dialog whose buttons set the cue's target
        // instead of choosing a cue ball.
        GameView v = Play.start(0, R.id.button4Exit, "tap_to_aim", true);
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        Ball six = Play.ball(v, 6);
        Play.touch(v, six.centerX, six.centerY, 0, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_lock_ball).performClick();
        assertSame(six, v.cue.target);
        assertFalse(dialog.isShowing());
        // Clearing the target first shows that the second button sets it on its own.
        v.cue.target = null;
        Play.touch(v, six.centerX, six.centerY, 0, 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_highlight_fastest_pocket).performClick();
        assertSame(six, v.cue.target);
    }

    @Test
    public void freePyramidFoulPenaltyFollowsTheOptionAndAPottedCueBallScores() {
        // Penalty option 0: a no-contact foul passes the turn and drops player one to -1. Player
        // two then pockets ball 2 and the cue ball, keeps the turn with 1, and another, unpocketed
        // ball becomes the cue ball.
        GameView v = Play.start(0, R.id.button4Exit, "penalty_on_foul_ru", 0);
        Play.shot(v, null);
        assertSame(v.playerTwo, v.currentPlayer);
        assertEquals(-1, v.playerOne.position);
        Ball cue = v.cueBall;
        Play.shot(v, Play.ball(v, 2), cue);
        assertSame(v.playerTwo, v.currentPlayer);
        assertEquals(1, v.playerTwo.position);
        assertTrue(v.cueBall != cue && !v.cueBall.pocketed);
        // With option 1 the same foul instead raises the opponent to 1.
        v = Play.start(0, R.id.button4Exit, "penalty_on_foul_ru", 1);
        Play.shot(v, null);
        assertEquals(1, v.playerTwo.position);
    }

    @Test
    public void ruleSet1PenaltyBallIsPlacedInItsPocket() {
        // Rule set 1: pocketing ball 1 with the cue ball leaves a choice of penalty ball, shown by
        // the ball_in_hand_pc label.
        GameView v = Play.start(1, R.id.button4Exit);
        Ball cue = v.cueBall;
        Play.shot(v, Play.ball(v, 1), cue);
        assertTrue(v.cueBallInHand);
        assertFalse(cue.pocketed);
        assertEquals(text(v, R.string.ball_in_hand_pc), v.leftLabel.getText().toString());
        Play.touch(v, (BoardView.boardLeft + BoardView.boardRight) / 2, BoardView.boardTop + Ball.BALL_DIAMETER, 0, 50);
        assertTrue(v.cueBallInHand); // a press on empty cloth leaves the choice open
        assertFalse(v.lineVisible);
        Ball seven = Play.ball(v, 7);
        // A touch on ball 7 picks it: a line shows, the ball is pocketed within about 1.3 s, and
        // frames then hide the line, leaving player one on turn with 1.
        Play.touch(v, seven.centerX, seven.centerY, 0, 50);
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
        // With first_move 1, the clicked view starts a game where the computer, player two, moves
        // first; a touch then only shows the wait text.
        GameView v = Play.start(2, R.id.button4Options, "first_move", 1);
        Games.click(v.activity, 2131165236);
        assertSame(v.playerTwo, v.currentPlayer);
        assertTrue(v.currentPlayer.isComputer);
        Play.touch(v, 300, 100, 0, 50);
        assertEquals(text(v, R.string.wait_dialog), v.rightLabel.getText().toString());
        // Stops the worker threads so the computer's move does not run on past the test.
        v.workers.stopThreads();
    }
}
