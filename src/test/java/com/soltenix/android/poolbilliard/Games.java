package com.soltenix.android.poolbilliard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Starts the program as a user does, for the tests. */
final class Games {
    private Games() {
    }

    /** Creates GameActivity and lets the start-up run until the main menu shows. */
    static GameActivity start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(3000);
        return activity;
    }

    /** Runs the main looper for the given time, as the clock moves on. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks a button of the panel that shows, then lets the program react. */
    static void click(GameActivity activity, int id) {
        activity.menuController.panelView.findViewById(id).performClick();
        idle(2000);
    }
}
