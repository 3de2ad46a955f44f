package app.billiard;

/**
 * Stores different computer versus human player scenarios.
 */
public final class AiProfile {

    public final String name;
    public final double compPotential;
    public final double dfPotHuman;
    public final double pHumWin;
    public final Interval compPotRange;
    public final Interval humanPotRange;
    public final Interval errRange;
    public final Interval corrRange;
    public final GameMode mode;

    /**
     * Instantiates an AiProfile object and fills its fields with values partially dependent on the selected game mode.
     * @param mode the selected game mode
     */
    public AiProfile(GameMode mode) {
        this.mode = mode;
        name = mode.name;
        // computer potential
        compPotential = mode == GameMode.HARD ? 0.9 : mode == GameMode.NORMAL ? 0.67 : 0.5;
        dfPotHuman = mode ==  GameMode.HARD ? 0.1 : mode == GameMode.NORMAL ? 0.33 : 0.5;
        // probability human will win the game
        pHumWin = mode == GameMode.EASY ? 1.00 : mode == GameMode.NORMAL ? 0.70 : mode == GameMode.HARD ? 0.40 : 0.5;
        // minimum and maximum computer potential
        compPotRange = mode == GameMode.EASY ?
                new Interval(0.00, 0.90, 2) : mode == GameMode.NORMAL ? new Interval(0.10, 0.95, 2) : mode == GameMode.HARD ?
                new Interval(0.20, 0.99, 2) : new Interval(0.00, 1.00, 2);
        // minimum and maximum human potential
        humanPotRange = mode == GameMode.EASY ?
                new Interval(0.20, 0.99, 2) : mode == GameMode.NORMAL ? new Interval(0.10, 0.95, 2) : mode == GameMode.HARD ?
                new Interval(0.00, 0.91, 2) : mode == GameMode.single ? new Interval(0.20, 1.00, 2) : new Interval(0.00, 1.00, 2);
        // minimum and maximum error range
        errRange = mode == GameMode.EASY ? new Interval(0.40, 4.00, 2) : mode == GameMode.NORMAL ?
                new Interval(0.20, 3.00, 2) : mode == GameMode.HARD ? new Interval(0.01, 2.00, 2): new Interval(0.00, 8.00, 2);
        // minimum and maximum correction
        corrRange = mode ==  GameMode.EASY ? new Interval(0.20, 0.99, 2) : mode == GameMode.NORMAL ?
                new Interval(0.10, 0.95, 2) : mode == GameMode.HARD ? new Interval(0.00, 0.91, 2) :
                mode == GameMode.single ? new Interval(0.00, 1.00, 2) : new Interval(0.00, 1.00, 2);
    }

    @Override
    public final String toString() {
        return name +
                "  potComp " + this.compPotential +
                "  dfPotHuman " + this.dfPotHuman +
                "  pHumWin " + this.pHumWin +
                "  minPotComp " + this.compPotRange.min +
                "  maxPotComp " + this.compPotRange.max +
                "  minPotHuman " + humanPotRange.min +
                "  maxPotHuman " + humanPotRange.max +
                "  minErr " + errRange.min +
                "  maxErr " + errRange.max +
                "  minCorr " + corrRange.min +
                "  maxCorr " + corrRange.max;
    }
}
