/*
 * Holds two doubles that serve as a min/max range or, in offsetFrom, as an x/y point; kind only
 * picks toString's format, and the no-argument constructor uses kind 1 with both values zero.
 */
package app.billiard;

import app.billiards.ball.Ball;
import app.format.DoubleFormat;

@SuppressWarnings("HardCodedStringLiteral")
public final class Interval {

    /** Output format of toString: 1 as a pair, 2 as a min/max range. */
    public final int kind;
    public double min;
    public double max;

    public Interval() {
        kind = 1;
    }

    public Interval(final double min, final double max, final int kind) {
        this.kind = kind;
        this.min = min;
        this.max = max;
    }

    /**
     * min acts as x and max as y.
     */
    public double[] offsetFrom(final Ball pb) {
        return new double[] {min - pb.posX, max - pb.posY};
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return DoubleFormat.formatPair(min, max);
            case 2:
                return "min " + min + "  max " + max;
            default:
                return super.toString();
        }
    }
}
