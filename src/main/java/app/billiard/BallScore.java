/*
 * Rates one ball as a target by adding four terms: closeness to hole centers, crowding by other
 * visible balls, -10 per shot at the ball, and the negated sum of those shots' utilities. The
 * constructor filters and cleans the shot list, then fixes utility from it, and compareTo orders
 * scores by utility ascending. toString recomputes the parts for display.
 */
package app.billiard;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.format.DoubleFormat;
import app.game.controls.BoardView;

import java.util.ArrayList;
import java.util.Locale;

public final class BallScore implements Comparable {

    public final Ball ball;
    public final ArrayList relatedShots = new ArrayList();
    public final double utility;
    public final PlayerIndicator player;

    public BallScore(final Ball target, final ArrayList paths, final PlayerIndicator player) {
        ball = target;
        this.player = player;
        // Keeps only evaluations whose validBall equals the target, in the order given by paths.
        for (final Object p : paths)
            if (target.equals(((ShotEvaluation) p).validBall)) relatedShots.add(p);
        // drop shots at a non-center target when the same hole has a center target with the same cbPocket
        {
            final ArrayList al = new ArrayList();
            AimTarget b;
            HOLE:
            for (final Object o : relatedShots) {
                b = ((ShotEvaluation) o).hole;
                final int hn = b.holeNr;
                if (!b.holeCenter) {
                    for (final Object o1 : relatedShots) {
                        final ShotEvaluation a = (ShotEvaluation) o1;
                        if (hn == a.hole.holeNr && a.cbPocket == ((ShotEvaluation) o).cbPocket) {
                            b = a.hole;
                            if (b.holeCenter) continue HOLE;
                        }
                    }
                }
                al.add(o);
            }
            relatedShots.retainAll(al);
        }

        final double ws1 = pocketScore();
        final double ws2 = ballDistanceScore();
        // Each remaining shot lowers the score by 10, so three shots add -30.
        final double sNumShots = ws1 + ws2 + (-10 * (relatedShots.size()));
        final double fShotUtility = shotUtility();
        utility = sNumShots + fShotUtility;
    }

    /** Lower when the ball is close to a hole center and lined up with its angle. */
    public final double pocketScore() {
        double s = 0;
        for (final AimTarget b : BoardView.hitAreas)
            if (b.holeCenter) {
                final double[] angles = b.relativeTo(ball);
                // r falls from 1 at the hole center toward 0 at the table diagonal; at half the
                // diagonal, (1 - 0.25)^4 is about 0.32.
                final double r = Math.pow(1 - ((angles[0] * angles[0] + angles[1] * angles[1]) / BoardView.diagonalSquared), 4.0);
                final double a = PoolUtils.angleOfVector(angles[0], angles[1]);
                // A 45 difference between the hole's angle and the ball's direction gives d = 0.5
                // and (1 - 0.5)^4 = 0.0625, so that ball adds only about 0.02.
                final double d = Math.abs(PoolUtils.normalizeAngle(b.angle - a)) / 90;
                final double adjD = Math.pow((1 - d), 4.0);
                s += r * adjD;
            }
        // With no contributions the score is 10; one ball exactly on a center and aligned adds 1,
        // giving 10 * 0.6 = 6.
        return 10 * (1 - (0.4 * s));
    }

    /** Grows as the other visible balls get closer to this ball. */
    public final double ballDistanceScore() {
        double s = 0;
        final ArrayList balls = player.getVisibleBalls();
        // getVisibleBalls builds a new list, so this removal leaves the player's own list
        // unchanged.
        balls.remove(ball);
        for (final Object o : balls) {
            final double[] a = ball.offsetFrom((Ball) o);
            // A touching ball adds 1, and one at twice the contact distance adds 0.25; the sum is
            // then scaled by 10.
            s += 1 / ((a[0] * a[0] + a[1] * a[1]) / Ball.CONTACT_DIST_SQ);
        }
        return 10 * s;
    }

    public final double shotUtility() {
        double s;
        if (relatedShots.isEmpty()) s = -1000;
        else {
            s = 0.0;
            double w;
            for (final Object o : relatedShots) {
                w = ((ShotEvaluation) o).utility;
                // With no shots the result is +1000. Negative utilities count as zero, so shots of
                // 3, -2 and 5 give -8.
                if (w < 0) w = 0;
                s += w;
            }
        }
        return -1 * s;
    }

    @Override
    public final int compareTo(final Object o) {
        return Double.compare(utility, ((BallScore) o).utility);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public final String toString() {
        return "ball "
                + ball
                + ", utility "
                + DoubleFormat.format(utility)
                + " fDistFromPocketsAndPocketAngle "
                + String.format(Locale.ENGLISH, "%.3f", pocketScore())
                + " fDistOtherBalls "
                + String.format(Locale.ENGLISH, "%.3f", ballDistanceScore())
                + " fNumShots "
                + (double) (-10 * (relatedShots.size()))
                + " fShotUtility "
                + DoubleFormat.format(shotUtility());
    }
}
