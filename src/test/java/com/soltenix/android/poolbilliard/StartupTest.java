/*
 * Robolectric tests of start-up, each reset to a new-process state before it runs. A local
 * ConfigServer, whose url is put in App.cloneUrl, serves the config reply and counts requests.
 * Tests check what reaches MyPrefs, the static fields that read it at the next start, and that
 * every start lands on panelMode 3, the main menu in Start's PANELS. Other tests cover the offline
 * start, the package check, which finishes the activity after a delay, and keep-screen-on after
 * the screen-off timeout.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import app.ads.AdManager;
import app.ads.PoolUtils;
import com.soltenix.android.poolbilliard.utils.App;
import server.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up services: remote config, provider install, network check, package check, keep-screen-on. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private ConfigServer server;

    /** Each test starts as a new process would: the once-per-process block runs again. */
    @Before
    public void freshProcess() {
        // Clears the static flags that survive between tests in one JVM; without this the
        // once-per-process setup and the config fetch would be skipped.
        GameActivity.appSetupDone = false;
        App.appStarted = false;
        App.cloneUrl = null;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Lets the main looper and the config worker run until a config command ("c01"/"c02"/"c03") arrives. */
    private static void awaitConfigCommand() throws InterruptedException {
        // At most 200 rounds of 50 ms sleep and 50 ms looper time, about 10 s: the fetch runs on
        // its own thread while its result is handled on the looper.
        for (int i = 0; i < 200 && !App.appStarted; i++) {
            Thread.sleep(50);
            Games.idle(50);
        }
        assertTrue(App.appStarted);
    }

    @Test
    public void configIsFetchedStoredAndAppliedAtTheNextStart() throws Exception {
        server = ConfigServer.start();
        App.cloneUrl = server.url;
        GameActivity activity = Games.start();
        // No Play services here: the provider install reports a failure and the fetch runs all the same.
        awaitConfigCommand();
        // One request, and the reply's values stored under their keys.
        assertEquals(1, server.requests);
        assertEquals(240000L, PoolUtils.prefs.getLong("sMinWaitBetweenInterst", 0));
        assertEquals(0.4f, PoolUtils.prefs.getFloat("maxCtr", 0), 0f);
        assertEquals(31, PoolUtils.prefs.getInt("minInstVersion", 0));
        assertEquals(3, activity.menuController.panelMode);

        // Zeroes the fields, then starts again as a new process, so the asserted values can only
        // come from the stored prefs.
        AdManager.showIntervalMs = 0;
        AdManager.ratioThreshold = 0;
        freshProcess();
        Games.start();
        assertEquals(240000L, AdManager.showIntervalMs);
        assertEquals(0.4f, AdManager.ratioThreshold, 0f);
    }

    @Test
    public void aReplyWithAMalformedNumberStoresNone() throws Exception {
        // The last line uses a comma as decimal mark; the assertions show that none of the keys is
        // stored, not even those from earlier lines.
        server = ConfigServer.start("a\nb\nc\n240000\ntrack_1\n1\n1\n1\n300\n2\n0\n0\n31\n0,4\n");
        App.cloneUrl = server.url;
        GameActivity activity = Games.start();
        awaitConfigCommand();
        assertEquals(1, server.requests);
        assertFalse(PoolUtils.prefs.contains("idInt_freePyr"));
        assertFalse(PoolUtils.prefs.contains("sMinWaitBetweenInterst"));
        assertFalse(PoolUtils.prefs.contains("maxCtr"));
        assertEquals(3, activity.menuController.panelMode);
    }

    @Test
    public void anOfflineStartReachesTheMainMenuWithoutFetching() throws Exception {
        server = ConfigServer.start();
        App.cloneUrl = server.url;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the start offline: it reaches the menu at once, and 20 s of
        // looper time bring no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameActivity activity = Games.start();
        assertTrue(App.appStarted);
        assertEquals(3, activity.menuController.panelMode);
        Games.idle(20000);
        assertEquals(0, server.requests);
    }

    @Test
    public void anUnverifiedStartRunsTheNamedMethodAfterTheDelay() throws Exception {
        GameActivity activity = Games.start();
        assertFalse(App.packageVerified);
        // Still running at 46 s; by 147 s the method has been scheduled, and up to 5 s of polling
        // let its thread finish the activity.
        Games.idle(46000);
        assertFalse(activity.isFinishing());
        // The delay is random, under 150 s; the method then runs on its own thread.
        Games.idle(101000);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepScreenOnIsDroppedAfterTheTimeout() {
        // A 30 s screen-off timeout; the screen is still kept on at 60 s.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        GameActivity activity = Games.start();
        assertTrue(activity.contentView.getKeepScreenOn());
        // A touch starts the 90 s count again.
        Games.idle(60000);
        activity.onUserInteraction();
        // After the touch, 88 s later the flag still holds and 91 s later it is gone, which fits a
        // 90 s count restarted by the touch.
        Games.idle(88000);
        assertTrue(activity.contentView.getKeepScreenOn());
        Games.idle(3000);
        assertFalse(activity.contentView.getKeepScreenOn());
    }
}
