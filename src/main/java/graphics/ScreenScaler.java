/*
 * Maps an 800x480 design surface onto a screen at one uniform scale, centring it along whichever
 * axis has spare room.
 */
package graphics;

public final class ScreenScaler {
    public double offsetX;
    public double offsetY;
    public final double scale;

    public ScreenScaler(double offsetX, double offsetY, double scale) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }

    public static ScreenScaler computeFit(double width, double height) {
        double ratio = width / height;
        double ASPECT_RATIO = 1.6666666666666667;
        double WIDTH = 800.0;
        double HEIGHT = 480.0;
        double s;
        // Screens wider than 5:3 scale by height and centre horizontally: 1920x1080 gives s 2.25,
        // a used width of 1800 and offsetX 60. Otherwise the width sets the scale, so 1280x1024
        // gives s 1.6 and offsetY 128.
        if (ratio > ASPECT_RATIO) {
            s = height / HEIGHT;
            return new ScreenScaler((width - WIDTH * s) / 2.0, 0.0, s);
        } else {
            s = width / WIDTH;
            return new ScreenScaler(0.0, (height - HEIGHT * s) / 2.0, s);
        }
    }
}
