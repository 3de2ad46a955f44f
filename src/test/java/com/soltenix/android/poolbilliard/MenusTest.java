/*
 * Drives the menus as a user does, by clicks and back-key presses from a fresh start, and checks
 * the panel mode after each step: 3 main menu, 4 difficulty panel, 1 pause, 0 play. It also checks
 * which game mode each main-menu button starts, that pause resumes or restarts the game, and that
 * back on the main menu finishes the activity.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billiard.GameMode;

/** The main menu, the difficulty panel, the pause panel and the keys, from the start. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /** Starts the program afresh: the once-per-process setup reads this test's preferences again. */
    static GameActivity start() {
        GameActivity.appSetupDone = false;
        return Games.start();
    }

    /**
     * A press is a down and an up event; two seconds of idle time let the panel change finish
     * before the next check.
     */
    static void key(GameActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Games.idle(2000);
    }

    @Test
    public void mainMenuStartsEachMode() {
        GameActivity activity = start();
        Games.click(activity, R.id.button4Play);
        assertEquals("SINGLE", activity.gameView.mode.name());
        assertEquals(0, activity.menuController.panelMode);

        // Back during play opens the pause panel, whose novo button returns to the main menu.
        key(activity, KeyEvent.KEYCODE_BACK);
        Games.click(activity, R.id.novo);
        assertEquals(3, activity.menuController.panelMode);
        Games.click(activity, R.id.button4Options);
        assertEquals(4, activity.menuController.panelMode);
        // The button with this numeric id starts a game against the computer at GameMode.HARD, as
        // the checks below confirm.
        Games.click(activity, 2131165238);
        assertEquals("PvC", activity.gameView.mode.name());
        assertEquals(GameMode.HARD, activity.gameView.difficultyState.mode);
        assertEquals(0, activity.menuController.panelMode);

        // The first back pauses the game and the second leaves the pause panel for the main menu.
        key(activity, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(3, activity.menuController.panelMode);
        Games.click(activity, R.id.button4Exit);
        assertEquals("PvP", activity.gameView.mode.name());
    }

    @Test
    public void pausePanelContinuesOrRestarts() {
        GameActivity activity = start();
        Games.click(activity, R.id.button4Play);
        List<?> balls = activity.gameView.balls;
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(1, activity.menuController.panelMode);
        Games.click(activity, R.id.continuar);
        assertEquals(0, activity.menuController.panelMode);
        // Continue keeps the same balls list, while restart builds a new one in the same mode.
        assertSame(balls, activity.gameView.balls);

        key(activity, KeyEvent.KEYCODE_BACK);
        Games.click(activity, R.id.actualizar);
        assertEquals(0, activity.menuController.panelMode);
        assertEquals("SINGLE", activity.gameView.mode.name());
        assertNotSame(balls, activity.gameView.balls);
    }

    @Test
    public void backOnTheMainMenuAndBackOnTheDifficultyPanel() {
        GameActivity activity = start();
        Games.click(activity, R.id.button4Options);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(3, activity.menuController.panelMode);
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
