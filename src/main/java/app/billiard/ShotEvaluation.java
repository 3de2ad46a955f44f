/*
 * Scores one candidate billiard shot and orders candidates by that score. The main constructor
 * adds a dozen weighted terms into `utility`: angle, cut, speed, pocket alignment, cue ball and
 * object ball placement, pocket centre, edge and break terms. The terms read shared static
 * settings (cue angle, origin, weights, flags). Callers must set these before building
 * evaluations, because each utility is fixed once at construction. Shots with no target hole keep
 * a utility of -100, and `compareTo` sorts candidates by ascending utility.
 */
package app.billiard;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.game.controls.BoardView;
import app.format.DoubleFormat;

/**
 * Comparable is raw, so a sorted list puts the highest-utility shot last.
 */
public final class ShotEvaluation implements Comparable {
    public final double angle;
    public final double speed;
    public final double cutAngle;
    public final Ball cueBall;
    public final Ball validBall;
    public final AimTarget hole;
    public final boolean cbPocket;
    public final double[] impulse;
    public final double[] ballPosition;
    /**
     * Set once at the end of the constructor, and -100 whenever `hole` is `AimTarget.NONE`.
     */
    public final double utility;

    public static volatile boolean forComputer = false;
    public static volatile boolean breakShot = false;
    public static volatile boolean flipped = false;


    public static volatile GameMode difficulty = null;
    public static volatile double originX = 0.0, originY = 0.0;
    public static volatile double cueAngle = 0.0;
    /**
     * Divisor for `speedScore`; with 100, a speed of 20 scores (80 * 5) / 100 = 4.
     */
    public static volatile double maxDistance;
    public static volatile int multiplier;
    /**
     * A cue ball whose id equals this value gets a fixed displacement score of 2.
     */
    public static volatile int cueBallId = 0;
    public static volatile double cbWeight;
    public static volatile double holeCenterBonus = 0.0;

    /**
     * Together with `pendingLeft` and `pendingRight`, this decides whether the eight-ball break
     * term applies.
     */
    public static boolean placementLocked = false;
    public static double pendingLeft = 0.0, pendingRight = 0.0;

    /**
     * Untargeted shot: no hole, so the utility stays -100 and `toString` reports it as random.
     */
    public ShotEvaluation(double angle, double speed) {
        this(angle, speed, 0.0, null, null, AimTarget.NONE, false, null, null);
    }

    public ShotEvaluation(double angle, double speed, Ball ball) {
        this(angle, speed, 0.0, null, ball, AimTarget.NONE, false, null, null);
    }

    /**
     * `hole` must not be null. When it is not NONE, `cueBall`, `ballPosition` and a two-element
     * `impulse` must also be non-null. `validBall` is needed when `cbPocket` is set or the
     * eight-ball term runs.
     */
    public ShotEvaluation(double angle, double speed, double cutAngle, Ball cueBall, Ball validBall, AimTarget hole, boolean cbPocket, double[] impulse, double[] ballPosition) {
        this.angle = angle;
        this.speed = speed;
        this.cutAngle = cutAngle;
        this.cueBall = cueBall;
        this.validBall = validBall;
        this.hole = hole;
        this.cbPocket = cbPocket;
        this.impulse = impulse;
        this.ballPosition = ballPosition;

        double val = -100.0;
        if (!hole.equals(AimTarget.NONE)){
            // Deviation of this shot's angle from the current cue angle; smaller deviations earn
            // more.
            double normDiff = PoolUtils.normalizeAngle(angle - cueAngle);

            double angleScore;
            {
                // The weight is 1000 for a human, 1 for the computer, and 10e+19 for the computer on
                // the break. For example, weight 1000 and |normDiff| 45 give 750.
                double threshold = forComputer ? (breakShot ? 10e+19 : 1.0) : 1000.0;
                angleScore = threshold * ((180.0 - Math.abs(normDiff)) / 180.0);
            }

            // Cut 0 gives 1, cut 45 gives 0.5, cut 90 gives 0.
            double cutAngleScore = ((90.0 - cutAngle) / 90.0);
            // Extra penalties near 0 and 90 degrees of cut
            double cutAngleBonus = 0.0;
            // Both bonuses are zero at their boundary and fall away from it: cutAngle 88 gives
            // -6, and cutAngle 2 with cbPocket gives -6.
            if (cutAngle > 85.0) cutAngleBonus = cutAngle * -2.0 + 170;
            else if (cutAngle < 5 && cbPocket) cutAngleBonus = cutAngle * 2.0 - 10;

            double speedScore = speed > 0 ? ((maxDistance - speed) * 5.0 )/ maxDistance : Double.NEGATIVE_INFINITY;

            double holeDir = PoolUtils.angleOfVectorArray(ballPosition);

            // `angleToHole` is the gap between the object ball's travel direction and the pocket's
            // angle. A gap of 45 gives a factor of 0.5 and a score of 0.25.
            double angleToHole = Math.abs(PoolUtils.normalizeAngle(hole.angle - holeDir));

            double alignmentFactor = 1.0 - (angleToHole /90.0);
            double offAngleScore = alignmentFactor * alignmentFactor;

            // Pocketing the cue ball uses the shared `cbWeight`; otherwise a constant 2 is added.
            double cueBallMultiplier = cbPocket ? cbWeight : 2.0;
            double oX = originX, oY = originY;
            double cueBallDisplacementScore;
            if (cueBall.id == cueBallId) {
                cueBallDisplacementScore = 2.0;
            } else {
                // Closer to the origin scores higher, up to 1 when the cue ball sits exactly on
                // it.
                cueBallDisplacementScore = positionScore(new double[]{cueBall.posX - oX, cueBall.posY - oY});
            }
            // Negligible impulses score zero
            double v = 1.0;
            double speedSq = impulse[0] * impulse[0] + impulse[1] * impulse[1];
            // Impulses whose squared length is below `WALL_RESTITUTION` score 0 instead of their
            // position score.
            double zeroImpulse = (speedSq < Ball.WALL_RESTITUTION * v) ? 0.0 : positionScore(impulse);

            double multiplierValue = ShotEvaluation.multiplier;
            // With a multiplier of 3, an offset of half the diagonal scores 3 * 0.316 ≈ 0.95.
            double cueBallToObjectDistanceScore = positionScore(ballPosition) * multiplierValue;

            double holeCenterBonusCalc = hole.holeCenter ? holeCenterBonus : 0.0;

            double invalidPlacementPenalty = 0.0;
            // The penalty applies when the valid ball's centre lies within `SPIN_LIMIT` of any
            // board edge.
            if (cbPocket) {
                // Penalize a ball lying close to the table edges
                if (validBall.centerX < BoardView.boardLeft + Ball.SPIN_LIMIT ||
                    validBall.centerX > BoardView.boardRight - Ball.SPIN_LIMIT ||
                    validBall.centerY < BoardView.boardTop + Ball.SPIN_LIMIT ||
                    validBall.centerY > BoardView.boardBottom - Ball.SPIN_LIMIT) {
                    invalidPlacementPenalty = -100.0;
                }
            }


            double breakScore = 0.0;
            // Example: with pendingLeft 3 and pendingRight 1, ball 1 gains 4, ball 2 loses 4, and
            // any other ball gets -100.
            if (PoolUtils.isEightBall() && !placementLocked && pendingLeft != pendingRight) {
                if (validBall.number == 1)
                    breakScore = 2.0 * (pendingLeft - pendingRight) ;
                else if (validBall.number == 2)
                    breakScore = 2.0 * (pendingRight - pendingLeft);
                else
                    breakScore = -100.0;
            }

            // Flipping inverts these two terms; an angle score of 750 becomes -749.
            if (forComputer && flipped) {
                angleScore = 1.0 - angleScore;
                zeroImpulse = 1.0 - zeroImpulse;
            }

            val = angleScore + cutAngleScore + cutAngleBonus + speedScore + offAngleScore + cueBallMultiplier + cueBallDisplacementScore + zeroImpulse + cueBallToObjectDistanceScore + holeCenterBonusCalc + invalidPlacementPenalty + breakScore;
        }
        utility = val;
    }

    /**
     * The local named `angle` holds the squared length of `diff`. A zero vector scores 1; half the
     * table diagonal gives (1 - 0.25)^4 ≈ 0.316.
     */
    public static double positionScore(double[] diff){
        double angle = diff[0] * diff[0] + diff[1] * diff[1];
        return Math.pow(1.0 - angle / BoardView.diagonalSquared, 4.0);
    }

    @Override
    public final int compareTo(Object o) {
        // Passing anything other than a `ShotEvaluation` raises `ClassCastException`;
        // `Double.compare` puts a negative-infinity utility first.
        ShotEvaluation other = (ShotEvaluation) o;
        return Double.compare(utility, other.utility);
    }

    @Override
    public final String toString(){
        // Untargeted shots print only angle and speed, plus the valid ball when one is set.
        if (hole.equals(AimTarget.NONE)) {
            if (validBall == null)
                return "random  angle " + DoubleFormat.format(angle) + ", speed " + DoubleFormat.format(speed);
            else {
                return "angle " + DoubleFormat.format(angle) + ", speed " + DoubleFormat.format(speed) + ", validBall " + validBall;
            }
        }
        else {
            // The cue ball id is printed only when gameRules is 0.
            boolean multiple = PoolUtils.gameRules == 0;
            // This branch derives `cueAngleDiff` from `impulse`, so `impulse` must be non-null
            // here.
            return (multiple ? "cb" + (cueBall == null ? "null" : cueBall.id) + " " : "") +
                    "ball " + (validBall != null ?  validBall.getLabel() : null) +
                    " cueAngleDiff " + DoubleFormat.format(PoolUtils.angleDifference(PoolUtils.angleOfVectorArray(impulse), cueAngle)) +
                    " hole " + hole.holeNr + (cbPocket ? " cbPocket ": "") + (hole.holeCenter ? " holeCenter ": "") +
                    " alpha " + DoubleFormat.format(angle) + (cbPocket ? " gammaCb " : " gammaObj ") + DoubleFormat.format(cutAngle) +
                    " utility " + DoubleFormat.format(utility);
        }
    }
}
