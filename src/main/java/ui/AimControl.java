package ui;

import android.graphics.Bitmap;

/**
 * The on-screen menu button. Its icon is drawn small, so the touch area reaches one icon size
 * further on every side.
 */
public final class AimControl extends TouchButton {

    public AimControl(Bitmap alt, Bitmap img, double x, double y, boolean momentary) {
        super(alt, img, x, y, momentary);
        area.inset(-img.getWidth(), -img.getHeight());
    }
}
