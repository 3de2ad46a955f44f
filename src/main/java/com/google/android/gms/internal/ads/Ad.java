package com.google.android.gms.internal.ads;

import android.view.View;

import app.listeners.AdHolder;

import R.GameView;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.gui.widgets.NumberPicker;

import java.util.ArrayList;

/**
 * The in-game ball-picker panel (R.layout.pocket_ad). It is the app's own code despite the
 * package: its NumberPicker lists the balls that may be chosen, and the pick goes on to the game
 * view. widgets.AdTask shows (0), hides (1) and refreshes (2) it on the UI thread.
 */
public final class Ad {
    public final GameActivity activity;
    public GameView gameView;
    // Ball ids as decimal strings. The picker keeps this list itself, so it is refilled in place.
    public final ArrayList<String> ballIds;
    public final View panel;

    public Ad(GameActivity activity, View view) {
        this.activity = activity;
        this.panel = view;
        this.ballIds = new ArrayList<>();
    }

    /**
     * Binds the panel's picker to this panel. GameActivity calls it again when the layout is set up.
     */
    public final void bindPicker() {
        NumberPicker numberPicker = (NumberPicker) this.panel.findViewById(R.id.ball_picker);
        numberPicker.adHolder = new AdHolder(this);
        numberPicker.setActivity(this.activity);
        numberPicker.setArray(this.ballIds);
    }
}
