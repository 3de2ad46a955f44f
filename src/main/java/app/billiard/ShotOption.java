package app.billiard;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.game.controls.BoardView;

import java.util.Locale;

/**
 * Models the characteristics of a possible shot.
 */
public final class ShotOption implements Comparable {

    public final double angle;              // the cue's aim direction
    public final double cutAngle;
    public final Interval target;   // cue ball destination
    public final AimTarget hole;   // the hole aimed at
    public final double[] ballDir;
    public final double[] cueDir;
    public final Ball ball;
    public final double score;

    /**
     * Reference cue ball position and cue angle used for scoring.
     */
    public static double refX;
    public static double refY;
    public static double refAngle;

    public ShotOption(double angle, Interval target, AimTarget hole, double[] ballDir, double[] cueDir, Ball ball, double cutAngle) {
        this.angle = angle;
        this.cutAngle = cutAngle;
        this.target = target;
        this.hole = hole;
        this.ballDir = ballDir;
        this.cueDir = cueDir;
        this.ball = ball;
        // the score is a weighted sum of angle, cut angle, distance and direction terms
        double sf1 = (180.0 - Math.abs(PoolUtils.normalizeAngle(angle - refAngle))) / 180.0;
        // Cut angles under 20 count as 20, so a cut angle of 20 scores (70/90)² ≈ 0.60.
        double sf2 = 1.0 * Math.pow((90.0 - Math.max(cutAngle, 20.0)) / 90.0, 2.0);
        double sf2a = 0.0;
        // Above 60 degrees a penalty applies: 75 gives 5 × (−15/30) = −2.5.
        if (cutAngle > 60) {
            sf2a = (60.0 - cutAngle) * (1.0 / 30.0);
        }
        sf2a *= 5.0;
        double sf3 = 1.0 * Math.min(Math.sqrt((ballDir[0] * ballDir[0] + ballDir[1] * ballDir[1]) / BoardView.diagonalSquared), 0.5);
        double v0 = target.min - refX;
        double v1 = target.max - refY;
        // Nearness to the reference spot weighs most, up to 4.
        double sf4 = 4.0 * (1.0 - Math.sqrt((v0 * v0 + v1 * v1) / BoardView.diagonalSquared));
        double sf5 = 1.5 * (1.0 - Math.sqrt((cueDir[0] * cueDir[0] + cueDir[1] * cueDir[1]) / BoardView.diagonalSquared));
        double cueDirAngle = PoolUtils.angleOfVector(cueDir[0], cueDir[1]);
        double sf6 = (1.0 - Math.abs(PoolUtils.normalizeAngle(hole.angle - cueDirAngle)) / 90.0);
        // Squaring drops the sign: 45 degrees give 0.125, and differences beyond 90 still add a
        // positive amount.
        sf6 *= 0.5 * sf6;
        this.score = sf1 + sf2 + sf2a + sf4 + sf6 + sf5 + sf3;
    }

    @Override
    public final int compareTo(Object object) {
        // Ascending by score, so Collections.max picks the best option. A non-ShotOption argument
        // throws ClassCastException.
        return Double.compare(this.score, ((ShotOption) object).score);
    }

    @Override
    public final String toString() {
        return "u" + String.format(Locale.ENGLISH, "%.2f", score) +
                "  ball " + ball.getLabel() +
                "  hole " + hole.holeNr +
                " cueAngle: " + String.format(Locale.ENGLISH, "%.2f", angle) +
                " gamma " + String.format(Locale.ENGLISH, "%.2f", cutAngle) +
                " cbDest [" + (int) target.min + " " + (int) target.max + "]";
    }
}
