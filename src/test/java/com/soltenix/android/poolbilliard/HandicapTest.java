package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import R.GameView;
import app.billiard.AiProfile;
import app.billiard.GameMode;
import app.billiard.Handicap;
import app.billiard.PlayerIndicator;
import app.billiard.ShotEvaluation;
import app.billiard.ShotSearch;
import app.billiards.ball.Ball;

/** The rules the computer's accuracy rests on: Handicap per difficulty and streak, and the choice among candidate shots. */
@RunWith(RobolectricTestRunner.class)
public class HandicapTest {

    /** A game against the computer at the start (frames are not drawn here, so the computer's break waits). */
    static GameView game(int difficulty) {
        GameActivity activity = Games.start();
        Games.click(activity, R.id.button4Options);
        Games.click(activity, difficulty);
        return activity.gameView;
    }

    static double accuracy(GameMode mode, PlayerIndicator player) {
        return new Handicap(player.mode, new AiProfile(mode), player).compute();
    }

    @Test
    public void hardAimsCloserThanEasyAndStreaksMoveIt() {
        GameView g = game(R.id.button_hard);
        PlayerIndicator computer = g.playerTwo;
        GameView.playerWinStreak = 0;
        GameView.computerWinStreak = 0;
        double easy = accuracy(GameMode.EASY, computer), hard = accuracy(GameMode.HARD, computer);
        assertEquals(0.5, easy, 1e-9);
        assertEquals(0.9, hard, 1e-9);
        // The aim error grows with (1 - accuracy)² within the profile's range in degrees.
        assertTrue(Math.pow(1 - hard, 2) < Math.pow(1 - easy, 2));
        assertTrue(new AiProfile(GameMode.HARD).errRange.max < new AiProfile(GameMode.EASY).errRange.max);
        // After three games won by the computer it aims better, after three won by the human worse.
        GameView.computerWinStreak = 3;
        assertEquals(0.67 * 1.4, accuracy(GameMode.NORMAL, computer), 1e-9);
        GameView.computerWinStreak = 0;
        GameView.playerWinStreak = 3;
        assertEquals(0.67 * 0.6, accuracy(GameMode.NORMAL, computer), 1e-9);
        assertEquals(0.33 * 1.4, accuracy(GameMode.NORMAL, g.playerOne), 1e-9);
        GameView.playerWinStreak = 0;
    }

    @Test
    public void atEasyTheComputerTakesTheShotAtSixtyPercentOfTheRanking() {
        GameView.playerWinStreak = 0;
        GameView.computerWinStreak = 0;
        GameView g = game(R.id.button_easy);
        // A ball in the open gives several candidate shots.
        g.balls.get(2).moveTo(380, 140);
        ShotSearch planner = new ShotSearch(g.playerTwo, g.table, g.cue, false, false);
        ShotEvaluation chosen = planner.bestShot(Ball.NULL_BALL);
        ArrayList<Double> utilities = new ArrayList<>();
        for (Object o : planner.results) utilities.add(((ShotEvaluation) o).utility);
        Collections.sort(utilities);
        int n = utilities.size();
        assertTrue(n >= 4);
        assertEquals(utilities.get(Math.min((int) Math.round(n * 0.6), n - 1)), chosen.utility, 0);
        assertTrue(chosen.utility < utilities.get(n - 1));
    }
}
