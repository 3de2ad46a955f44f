/*
 * Touch handler that, while the panel is in mode 5, resumes the game on a finger-down anywhere
 * outside the game view's shoot button.
 */
package app.game.controls;

import android.view.MotionEvent;
import android.view.View;

import R.GameView;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final OptionsPanel owner;

    public OutsideTouchListener(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent evt) {
        if (owner.panelMode == 5 && evt.getAction() == MotionEvent.ACTION_DOWN) {
            final GameView gv = owner.gameView;
            // With no shoot button, any finger-down resumes the game.
            if (gv.shootButton == null || !gv.shootButton.area.contains(evt.getX(), evt.getY())) {
                owner.resumeGame();
                // Returning true below consumes every event in every mode, so views beneath never
                // receive these touches.
                v.performClick();
            }
        }
        // Consume all events.
        return true;
    }
}
