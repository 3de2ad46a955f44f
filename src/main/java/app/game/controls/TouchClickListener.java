/*
 * Clicks the view on finger-down rather than release and consumes every touch event.
 */
package app.game.controls;

import android.view.MotionEvent;
import android.view.View;

public final class TouchClickListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(final View v, final MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN)
            v.performClick();
        return true;
    }
}
