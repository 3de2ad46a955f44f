/*
 * Starts GameActivity under Robolectric and checks that start-up ends on the main menu with a
 * shown, labelled Play button, and that the table's centre constants sit midway between the rail
 * bounds.
 */
package com.soltenix.android.poolbilliard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import app.game.controls.BoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startShowsTheMainMenu() {
        GameActivity activity = Games.start();
        // Panel mode 3 is the main menu, as the menu tests also rely on.
        assertEquals(3, activity.menuController.panelMode);
        View play = activity.findViewById(R.id.button4Play);
        assertTrue(play.isShown());
        assertEquals(activity.getString(R.string.button_play), ((Button) play).getText().toString());
        // the table's centre lies midway between its rails
        assertEquals((BoardView.boardLeft + BoardView.boardRight) / 2, BoardView.centerX, 1e-9);
        assertEquals((BoardView.boardTop + BoardView.boardBottom) / 2, BoardView.centerY, 1e-9);
    }
}
