/*
 * Pairs an Interval with a weight, both fixed at construction.
 */
package app.billiard;

@SuppressWarnings("HardCodedStringLiteral")
public final class WeightedInterval {

    public final Interval interval;
    public final double weight;

    public WeightedInterval(final Interval interval, final double weight) {
        this.interval = interval;
        this.weight = weight;
    }
}
