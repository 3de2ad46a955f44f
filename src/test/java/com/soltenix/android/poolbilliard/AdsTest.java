/*
 * Robolectric tests of when the game shows, reloads and retries its interstitial ad, driven
 * through the game's own screens and AdManager's static fields. Each test starts a table with
 * Table.start and then checks AdManager.adShowCount and the activity's loaded ad. endGame brings
 * up the game-end panel. assertNotShown asks for an ad and checks that none is shown and that the
 * loaded ad is kept.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.ads.AdManager;
import app.ads.AdTiming;
import com.soltenix.android.poolbilliard.utils.App;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Ends the game through the program's own end of a turn, then shows its game-end panel. */
    static void endGame(GameActivity activity) {
        // Setting gameEnded before endTurn sends the turn's end down the game-end path. The 5 s
        // idle lets the posted UI work run before panelMode is read.
        activity.gameView.gameEnded = true;
        activity.gameView.endTurn();
        Games.idle(5000);
        assertEquals("the game-end panel", 2, activity.menuController.panelMode);
    }

    @Test
    public void anAdShowsAtTheEndOfAGameAndTheGameGoesOn() {
        GameActivity activity = Table.start();
        assertNotNull("loaded after start", activity.adManager.interstitialAd);
        Games.click(activity, R.id.button4Play);
        // adShowCount is static and outlives each activity, so the test compares against its value
        // here rather than zero.
        double shown = AdManager.adShowCount;
        endGame(activity);
        Games.click(activity, R.id.dialogOkay);
        assertEquals("shown once", shown + 1, AdManager.adShowCount, 0);
        assertFalse("closed", AdManager.adShowing);
        assertEquals("a new game", 0, activity.menuController.panelMode);
        assertNotNull("the next ad loads after it", activity.adManager.interstitialAd);
        // This game ends right after the first ad, so lastShowTime is still within showIntervalMs
        // and the count must stay the same.
        endGame(activity);
        Games.click(activity, R.id.dialogOkay);
        assertEquals("none within the interval", shown + 1, AdManager.adShowCount, 0);
        assertEquals(0, activity.menuController.panelMode);
    }

    @Test
    public void aFailedLoadSchedulesARetry() {
        // The error is set before start, so the first load made by Table.start fails.
        InterstitialAd.nextLoadError = new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
        GameActivity activity = Table.start();
        assertNull(activity.adManager.interstitialAd);
        assertFalse(activity.adManager.adLoading);
        // With the 6 s idle below, the retry must come between 25 s and 31 s after the failure; a
        // successful load also leaves failCount at 0.
        Games.idle(25000);
        assertNull("no retry before 30 s", activity.adManager.interstitialAd);
        Games.idle(6000);
        assertNotNull("the retry loads", activity.adManager.interstitialAd);
        assertEquals(0, AdManager.failCount);
    }

    /** Asks for an ad with a gate closed: the ad stays unshown, then shows once every gate is open. */
    @Test
    public void tryShowAdKeepsTheAdWhileAGateIsClosed() {
        GameActivity activity = Table.start();
        AdManager ads = activity.adManager;
        ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        double shown = AdManager.adShowCount;
        long now = System.currentTimeMillis();
        // Each gate is closed on its own and reopened before the next one. Here the last show is 1
        // s short of showIntervalMs ago.
        AdManager.lastShowTime = now - AdManager.showIntervalMs + 1000;
        assertNotShown(activity, shown);
        AdManager.lastShowTime = now - AdManager.showIntervalMs;
        // A last show exactly showIntervalMs ago passes, so only the review flow 299 s back can
        // block this attempt.
        AdTiming.lastReviewFlowTime = now - 299000;
        assertNotShown(activity, shown);
        AdTiming.lastReviewFlowTime = 0;
        // A first launch whose app start was 599 s ago.
        App.firstLaunch = true;
        App.startTime = now - 599000;
        assertNotShown(activity, shown);
        App.firstLaunch = false;
        // A null active network leaves the device offline.
        shadowOf(net).setActiveNetworkInfo(null);
        assertNotShown(activity, shown);
        shadowOf(net).setActiveNetworkInfo(online);
        AdManager.adShowing = true;
        assertNotShown(activity, shown);
        AdManager.adShowing = false;
        ads.tryShowAd(activity);
        Games.idle(100);
        assertEquals("shown with every gate open", shown + 1, AdManager.adShowCount, 0);
    }

    /**
     * The 100 ms idle lets any posted show run before the count is checked.
     */
    static void assertNotShown(GameActivity activity, double shown) {
        activity.adManager.tryShowAd(activity);
        Games.idle(100);
        assertEquals(shown, AdManager.adShowCount, 0);
        assertNotNull(activity.adManager.interstitialAd);
    }
}
