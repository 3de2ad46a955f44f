/*
 * Robolectric tests of the settings panel opened over a running game, where panelMode 5 marks the
 * panel and 0 marks none. Helpers change one view in the panel and idle the main looper 100 ms so
 * its listeners finish. Tests then read both the MyPrefs value and the static field it is applied
 * to. Whether a change took effect at once or needed a restart on Done is told by the identity of
 * gameView.balls: the same list means no restart. Rule-related options open in dialogs from panel
 * buttons and are checked the same way.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ads.PoolUtils;
import app.game.controls.ShotAnimator;
import audio.SoundManager;

/** The settings panel and its dialogs: each setting saved in MyPrefs and applied. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Same file name and private mode 0 as the program uses, so reads here see what the panel
     * wrote.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0);
    }

    /** Starts a game of the given main-menu button and opens the settings with the Menu key. */
    static GameActivity settings(int modeButton) {
        GameActivity activity = MenusTest.start();
        Games.click(activity, modeButton);
        MenusTest.key(activity, KeyEvent.KEYCODE_MENU);
        // Fails early if the Menu key did not bring up the settings panel, so later finds do not
        // search the wrong panel.
        assertEquals(5, activity.menuController.panelMode);
        return activity;
    }

    /**
     * Searches only the panel view; an id outside it gives null and a cast or click on it throws.
     */
    static View find(GameActivity activity, int id) {
        return activity.menuController.panelView.findViewById(id);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * toggle fires the change listener directly; the idle lets any work it posted run before prefs
     * are read.
     */
    static void check(GameActivity activity, int id) {
        ((CheckBox) find(activity, id)).toggle();
        Games.idle(100);
    }

    static void select(GameActivity activity, int id, int position) {
        ((Spinner) find(activity, id)).setSelection(position);
        Games.idle(100);
    }

    @Test
    public void menuKeyAndOnScreenButtonOpenTheSettingsAndBackClosesThem() {
        GameActivity activity = settings(R.id.button4Play);
        Games.click(activity, R.id.button4Done);
        assertEquals(0, activity.menuController.panelMode);
        RectF button = activity.gameView.settingsButton.area;
        // Action 0 is ACTION_DOWN at the centre of the on-screen settings button; a down alone is
        // enough to open the panel.
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, button.centerX(), button.centerY(), 0));
        Games.idle(100);
        assertEquals(5, activity.menuController.panelMode);
        MenusTest.key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(0, activity.menuController.panelMode);
        // A tap on the scrim outside the panel closes it too.
        MenusTest.key(activity, KeyEvent.KEYCODE_MENU);
        // A down at (5, 240) on the scrim, outside the panel.
        activity.menuController.scrimView.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 240, 0));
        Games.idle(100);
        assertEquals(0, activity.menuController.panelMode);
    }

    @Test
    public void settingsAreSavedAndTakeEffectAtOnce() {
        GameActivity activity = settings(R.id.button4Play);
        List<?> balls = activity.gameView.balls;
        // Five boxes toggled from their defaults plus game speed 3; the other three boxes leave
        // aiming_lines 0 and aiming_wheel and tap_to_aim true.
        check(activity, R.id.checkboxEnableSound);
        check(activity, R.id.checkboxEnableMusic);
        check(activity, R.id.checkboxAdsRemoved);
        check(activity, R.id.checkboxRealisticPhysics);
        check(activity, R.id.checkboxDebugCam);
        ((SeekBar) find(activity, R.id.seekGameSpeed)).setProgress(3);
        assertFalse(prefs().getBoolean("is_sound_on", true));
        assertFalse(SoundManager.soundEnabled);
        assertNull(activity.controller.soundKeepAlive);
        // The music check reads the box's state after the toggle, so checked expects "track_1" and
        // unchecked "off", whichever default it had.
        boolean music = ((CheckBox) find(activity, R.id.checkboxEnableMusic)).isChecked();
        assertEquals(music ? "track_1" : "off", prefs().getString("music_track", ""));
        assertEquals(music, SoundManager.musicEnabled);
        assertEquals(0, prefs().getInt("aiming_lines", 2));
        assertFalse(PoolUtils.hasAimingLines());
        assertTrue(prefs().getBoolean("aiming_wheel", false));
        assertTrue(PoolUtils.aimingWheel);
        assertTrue(prefs().getBoolean("tap_to_aim", false));
        assertTrue(PoolUtils.tapToAim);
        assertEquals(3, prefs().getInt("game_speed", 1));
        assertEquals(3, PoolUtils.gameSpeed);
        // Speed 3 gives a tableSpeed of 4.0.
        assertEquals(4.0, ShotAnimator.tableSpeed, 0);
        Games.click(activity, R.id.button4Done);
        // Done does not restart the game, so the ball list is the same object.
        assertSame(balls, activity.gameView.balls);
    }

    @Test
    public void ruleSetPocketSizeAndFullScreenRestartTheGameOnClose() {
        GameActivity activity = settings(R.id.button4Play);
        List<?> balls = activity.gameView.balls;
        // Rules at position 0, country at position 2 (stored as pocket size 30), and full screen
        // off are saved at once, but the game keeps its ball list until Done.
        select(activity, R.id.spinnerGameVersion, 0);
        select(activity, R.id.spinnerHomeCountry, 2);
        check(activity, R.id.checkboxFullScreen);
        assertEquals(0, prefs().getInt("game_rules", 2));
        assertEquals(30, prefs().getInt("pocket_size", 0));
        assertFalse(prefs().getBoolean("is_fullscreen", true));
        assertSame(balls, activity.gameView.balls);
        Games.click(activity, R.id.button4Done);
        assertEquals(0, activity.menuController.panelMode);
        // Done restarts the game with a new ball list, and the windowed layout brings back a shoot
        // button.
        assertNotSame(balls, activity.gameView.balls);
        assertTrue(activity.gameView.shootButton != null); // the windowed layout
    }

    @Test
    public void fullScreenToggledBackWithin500msIsUndone() {
        GameActivity activity = settings(R.id.button4Play);
        CheckBox box = (CheckBox) find(activity, R.id.checkboxFullScreen);
        // Both toggles run with no looper idle between them, well inside the 500 ms the test name
        // gives, and the box and the saved value both end false.
        box.toggle();
        box.toggle();
        assertFalse(box.isChecked());
        assertFalse(prefs().getBoolean("is_fullscreen", true));
    }

    @Test
    public void againstTheComputerTheFirstMoveAndThePowerBarSideAreSaved() {
        GameActivity activity = MenusTest.start();
        Games.click(activity, R.id.button4Options);
        // Against the computer the game-speed row is gone and another settings row shows.
        Games.click(activity, 2131165236);
        MenusTest.key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, find(activity, R.id.layoutGameSpeed).getVisibility());
        assertTrue(find(activity, R.id.layoutSettingsShowAdmobInit).isShown());
        float left = activity.gameView.powerControl.barX;
        // The level spinner at 2 stores first_move 2, and the spinner at 1 stores loc_strengthbar
        // 1, moving the power bar right.
        select(activity, R.id.spinnerLevel, 2);
        select(activity, R.id.spinnerInterstitialDelay, 1);
        assertTrue(activity.gameView.powerControl.barX > left);
        assertEquals(2, prefs().getInt("first_move", 0));
        assertEquals(2, PoolUtils.firstMove);
        assertEquals(1, prefs().getInt("loc_strengthbar", 0));
    }

    @Test
    public void rulesDialogOptionsAreSaved() {
        GameActivity activity = settings(R.id.button4Exit);
        // In this game the button opens the rules dialog; each box is compared with its pref after
        // the toggle, so the test holds whatever the stored start.
        find(activity, R.id.buttonResetAchievements).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox suit = dialog.findViewById(2131165253);
        CheckBox scratch = dialog.findViewById(2131165255);
        CheckBox reset = dialog.findViewById(2131165257);
        suit.toggle();
        scratch.toggle();
        reset.toggle();
        assertEquals(suit.isChecked(), prefs().getBoolean("can_choose_suit_on_first_strike", false));
        assertEquals(scratch.isChecked(), prefs().getBoolean("lose_if_scratch_on_black", false));
        // The respot option is stored as an int 1 or 0; the -1 default makes a missing key fail.
        assertEquals(reset.isChecked() ? 1 : 0, prefs().getInt("reset_black_on_break", -1));
        assertEquals(reset.isChecked() ? 1 : 0, PoolUtils.resetBlackOnBreak);
        dialog.findViewById(2131165240).performClick();
        assertFalse(dialog.isShowing());

        // With game version 1 the same button shows a dialog whose spinner at 1 stores
        // penalty_on_foul_ru 1 and the static foulPenalty.
        select(activity, R.id.spinnerGameVersion, 1);
        find(activity, R.id.buttonResetAchievements).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(2131165266)).setSelection(1);
        Games.idle(100);
        assertEquals(1, prefs().getInt("penalty_on_foul_ru", 0));
        assertEquals(1, PoolUtils.foulPenalty);
    }

    @Test
    public void statisticsDialogShowsTheSavedCounts() {
        GameActivity activity = settings(R.id.button4Play);
        // Counts are written before the button is clicked, so the dialog must read them when it
        // opens.
        prefs().edit().putInt("nPlayed_easy", 5).putInt("nWon_easy", 3).putInt("nPlayed_hard", 2).commit();
        find(activity, R.id.buttonFeedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Four fields show 5, 3 and 2 as written, and 0 for a count never written.
        assertEquals("5 3 2 0", text(dialog, 2131165245) + " " + text(dialog, 2131165246) + " "
                + text(dialog, 2131165247) + " " + text(dialog, 2131165250));
    }
}
