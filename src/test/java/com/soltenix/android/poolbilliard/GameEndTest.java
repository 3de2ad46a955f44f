/*
 * Plays whole games through Play's shortcut shots and checks how they end: the winner under each
 * rule set, the end dialog's title, the counters saved in preferences, and the rate-the-app prompt
 * with its review flow. Each test seeds preferences through Play.start, fires shots, then waits in
 * endDialog for panel mode 2. Ad and review timing sits in static fields, so noRecentAdOrReview
 * zeroes them around every test, and tests that want the review request switch it on afterwards.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import R.GameView;
import app.ads.AdManager;
import app.ads.AdTiming;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.rating.ReviewState;
import app.review.ReviewCallback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameEndTest {

    /** No ad or review shortly before; the review request is off unless a test turns it on. */
    @Before
    @After
    public void noRecentAdOrReview() {
        // Zero times put the last ad, review flow and ask far in the past, so no timing rule holds
        // back the end dialog; running after each test as well keeps these statics from leaking
        // into the next one.
        AdManager.lastShowTime = AdTiming.lastReviewFlowTime = ReviewState.lastAskTime = 0;
        ReviewState.reviewRequested = PoolUtils.reviewFlowEnabled = PoolUtils.checkReviewInfo = false;
    }

    /** Waits for the end dialog and checks its title. */
    private static void endDialog(GameView v, int title) {
        // The shot sets the ended flag at once, but the dialog shows only after the main looper
        // runs, so a second of idle time comes before the panel check.
        assertTrue(v.gameEnded);
        Games.idle(1000);
        assertEquals(2, v.menuController.panelMode);
        TextView t = v.menuController.panelView.findViewById(R.id.dialogTitle);
        assertEquals(v.activity.getString(title), t.getText().toString());
    }

    /** The current player pots its group, a ball a shot, then the black (with the cue ball). */
    private static void runTable(GameView v, Ball... withBlack) {
        // Balls whose number equals the player's ballType form its group; each is struck first and
        // potted alone, so every shot is a legal pot and the turn stays with one player.
        int group = v.currentPlayer.ballType;
        for (Ball b : v.balls) {
            if (b.number == group && !b.pocketed) Play.shot(v, b, b);
        }
        assertFalse(v.gameEnded);
        Ball black = Play.ball(v, 8);
        // The black is struck and potted; a ball passed in, such as the cue ball, drops in the
        // same shot.
        Play.shot(v, black, withBlack.length > 0 ? new Ball[] {black, withBlack[0]} : new Ball[] {black});
    }

    @Test
    public void twoPlayerGameUnderRuleSet2EndsWithTheBlack() {
        GameView v = Play.start(2, R.id.button4Exit, "can_choose_suit_on_first_strike", true);
        // With can_choose_suit_on_first_strike on, potting ball 9 first gives player one ball type
        // 2; hitting ball 10 without a pot then passes the table to player two.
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
        assertFalse(v.gameEnded);
        assertEquals(0, v.playerOne.position + v.playerTwo.position);
    }

    @Test
    public void twoPlayerGameUnderRuleSet0EndsAtEightPoints() {
        GameView v = Play.start(0, R.id.button4Exit);
        // A first shot that pots nothing hands the table to player two, who pots balls 1 to 8 one
        // per shot; the check at the loop's top proves the game runs until the eighth.
        Play.shot(v, Play.ball(v, 1));
        for (int id = 1; id <= 8; id++) {
            assertFalse(v.gameEnded);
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
        winSingle(v);
        assertTrue(v.playerOne.hasWon && v.playerOne.score > 0);
        assertEquals(v.playerOne.score, Play.prefs().getInt("highscore", 0));
        assertEquals(4, Play.prefs().getInt("n_games_won", 0));
    }

    @Test
    public void scratchOnTheBlackLosesWithTheOption() {
        GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true,
            "lose_if_scratch_on_black", true);
        // The first pot picks the group, then the black drops together with the cue ball; with
        // lose_if_scratch_on_black on the dialog opens, but player one has not won.
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        runTable(v, v.cueBall);
        endDialog(v, R.string.g_victory_s);
        assertFalse(v.playerOne.hasWon);
    }

    @Test
    public void blackPottedEarlyLosesAgainstTheComputerAndCountsTheGame() {
        GameView v = Play.start(2, R.id.button4Options, "nPlayed_easy", 4);
        // Starts a game against the computer from the difficulty panel by numeric id; the black
        // potted on the second shot loses it, and the nPlayed_easy count still rises from 4 to 5.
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
        // Ball 1 is hit first and balls 1 to 14 plus the cue ball drop in one shot, leaving one
        // ball on the table; the position then reads 15.
        Play.shot(v, pots[0], pots);
        endDialog(v, R.string.g_challenge);
        assertEquals(15, v.playerOne.position);
    }

    /** A single game won under rule set 2, up to its end dialog. */
    private static void winSingle(GameView v) {
        // Callers turn can_choose_suit_on_first_strike on, so potting ball 1 first picks player
        // one's group; runTable then clears it and pots the black.
        Play.shot(v, Play.ball(v, 1), Play.ball(v, 1));
        runTable(v);
        endDialog(v, R.string.g_challenge);
    }

    private static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registers a package named com.android.vending with Robolectric's package manager, so the
        // game sees a store installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void theFourthWinAsksToRateAndAFailedReviewRequestLeavesTheGameGoing() {
        installPlayStore();
        PoolUtils.reviewFlowEnabled = true; // the config's "approach" 1 or more turns the review request on
        GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true, "n_games_won", 3);
        winSingle(v);
        View dialog = v.menuController.panelView;
        // The rate form shows its ask-never and remove-ads rows, and OK reads as the rate label;
        // showing it counts one ask and stores its time.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutAskNever).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogRemoveAds).getVisibility());
        Button rate = dialog.findViewById(R.id.dialogOkay);
        assertEquals(v.activity.getString(R.string.g_rate_app), rate.getText().toString());
        assertEquals(1, Play.prefs().getInt("n_asked_to_rate", 0));
        assertTrue(Play.prefs().getLong("when_asked_to_rate", 0) > 0);
        // This Play Store is not the official one: the request fails and leaves no review info.
        assertTrue(ReviewState.reviewRequested);
        assertNull(v.activity.reviewInfo);
        rate.performClick(); // play again
        Games.idle(2000);
        assertEquals(0, v.menuController.panelMode);
        assertFalse(v.gameEnded);
    }

    @Test
    public void theRateFormWaitsForEachOfItsConditions() {
        // Each row breaks one condition of the rate form: the first three are set up below, the
        // rest are preferences written after the default three wins, so n_games_won 2 replaces
        // them; the time row is six days ago (6 × 24 × 3,600,000 = 518,400,000 ms), a Long that
        // Play.start stores with putLong.
        Object[][] unmet = {
            {"no store", 0}, {"offline", 0}, {"ad shown", 0},
            {"n_games_won", 2}, {"n_asked_to_rate", 4}, {"sNumTimesRatedApp", 1},
            {"when_asked_to_rate", System.currentTimeMillis() - 6 * 24 * 3600000L},
        };
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        for (Object[] c : unmet) {
            Play.prefs().edit().clear().commit();
            if (!c[0].equals("no store")) installPlayStore();
            GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true, "n_games_won", 3, c[0], c[1]);
            if (c[0].equals("offline")) shadowOf(net).setActiveNetworkInfo(null);
            if (c[0].equals("ad shown")) AdManager.lastShowTime = System.currentTimeMillis();
            winSingle(v);
            // The row's name leads the message, so a failure shows which condition let the form
            // through; no form means a plain OK and no ask counted.
            assertEquals((String) c[0], View.GONE, v.menuController.panelView.findViewById(R.id.layoutAskNever).getVisibility());
            assertEquals(v.activity.getString(R.string.b_ok),
                ((Button) v.menuController.panelView.findViewById(R.id.dialogOkay)).getText().toString());
            assertEquals(c[0].equals("n_asked_to_rate") ? 4 : 0, Play.prefs().getInt("n_asked_to_rate", 0));
            shadowOf(net).setActiveNetworkInfo(online);
            AdManager.lastShowTime = 0;
        }
    }

    @Test
    public void aReceivedReviewInfoIsLaunchedByOkAndItsEndCountsTheAppAsRated() {
        installPlayStore();
        PoolUtils.reviewFlowEnabled = PoolUtils.checkReviewInfo = true; // the config's "approach" 2
        GameView v = Play.start(2, R.id.button4Play, "can_choose_suit_on_first_strike", true, "n_games_won", 3);
        // Feeding the fake's requestReviewFlow result to ReviewCallback, as if a request had just
        // completed, stores review info and puts the activity in its special state.
        FakeReviewManager play = new FakeReviewManager(v.activity);
        new ReviewCallback(System.currentTimeMillis(), v.activity, play).onComplete(play.requestReviewFlow());
        assertTrue(v.activity.hasSpecialState);
        winSingle(v);
        // The info is still fresh: no new request and no rate form, OK launches the review flow.
        assertFalse(ReviewState.reviewRequested);
        assertEquals(View.GONE, v.menuController.panelView.findViewById(R.id.layoutAskNever).getVisibility());
        v.menuController.panelView.findViewById(R.id.dialogOkay).performClick();
        Games.idle(2000);
        Intent flow = shadowOf(v.activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), flow.getComponent().getClassName());
        assertNull(v.activity.reviewInfo);
        assertTrue(AdTiming.lastReviewFlowTime > 0); // no interstitial for five minutes
        assertEquals(0, v.menuController.panelMode);

        // Handing the wrapper activity a RESULT_OK result ends the flow; once the looper runs, the
        // app counts one rating.
        Activity shown = Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, flow).setup().get();
        shadowOf(shown).callOnActivityResult(0, Activity.RESULT_OK, null);
        Games.idle(100);
        assertEquals(1, Play.prefs().getInt("sNumTimesRatedApp", 0));
    }
}
