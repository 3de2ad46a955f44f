package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An on-screen button drawn on GameView's canvas. GameView tests {@link #area} on touches and
 * keeps {@link #pressed} and {@link #progress} (frames the button has been held) itself.
 */
public class TouchButton {
    /** Margin added around the bitmap for the touch area (set by DisplayUtils). */
    public static float touchSize;

    public final Bitmap altBitmap;
    public final Bitmap bitmap;
    public final float x, y;
    /** True: shown dimmed while held. False: a toggle that shows altBitmap while pressed. */
    public final boolean momentary;
    public final RectF area;
    public volatile boolean pressed;
    public int progress;

    public TouchButton(Bitmap alt, Bitmap img, double x, double y, boolean momentary) {
        this.altBitmap = alt;
        this.bitmap = img;
        this.x = (float) x;
        this.y = (float) y;
        this.momentary = momentary;
        this.area = new RectF(this.x - touchSize, this.y - touchSize,
                this.x + img.getWidth() + touchSize, this.y + img.getHeight() + touchSize);
    }

    public void draw(Canvas canvas, Paint paint) {
        Bitmap img = bitmap;
        if (pressed && !momentary && altBitmap != null) {
            img = altBitmap;
        }
        if (pressed && momentary) {
            paint.setAlpha(150);
        }
        canvas.drawBitmap(img, x, y, paint);
        paint.setAlpha(255);
    }
}
