/*
 * Runs as a normal JUnit test but checks nothing: it seeds MyPrefs only when the fullscreen
 * property is given, then builds the activity and gives the looper three seconds. It then names
 * the panel shown and writes a screenshot. The printed name comes from PANELS indexed by
 * menuController.panelMode.
 */
package com.soltenix.android.poolbilliard;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program on Robolectric: creates GameActivity, lets the main looper run, prints which panel
 * shows and writes target/screen.png. Run: mvn test -Dtest=Start [-Dfullscreen=false]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Indexed by panelMode from 0 to 5; any other mode throws ArrayIndexOutOfBoundsException.
     */
    static final String[] PANELS = {"no panel", "the pause panel", "the game-end panel", "the main menu",
            "the difficulty panel", "the settings panel"};

    @Test
    public void start() throws Exception {
        String fullscreen = System.getProperty("fullscreen");
        if (fullscreen != null) {
            // An install that has run before, with full screen set as asked.
            SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("MyPrefs", 0).edit();
            // parseBoolean gives true only for "true" in any case, so any other value saves full
            // screen off.
            prefs.putInt("instVersionCode", 31).putBoolean("is_fullscreen", Boolean.parseBoolean(fullscreen)).commit();
        }
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Moves the looper's clock on 3 s so delayed start-up work runs before the panel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Showing: " + PANELS[activity.menuController.panelMode]);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw write
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a missing target directory makes the
        // write throw.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
