/*
 * Finds aimable shots for one player and picks one. collectShots writes the search settings into
 * ShotEvaluation's static fields, narrows the player's visible balls to candidates and runs
 * evaluateShots. evaluateShots tries candidates against each hit area, skips cuts near 90 and
 * blocked paths, and appends a ShotEvaluation to results. bestShot then chooses from results: the
 * greatest for a human, a handicap-dependent entry for the computer.
 */
package app.billiard;

import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.billiards.ball.CollisionFinder;
import R.GameView;
import R.SetCountTextTask;
import app.game.controls.BoardView;
import app.game.controls.CueController;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public final class ShotSearch {

    /**
     * Flipped on every collectShots call for the break, so the cue-angle jitter alternates sides.
     */
    public static int spinSign = 1;
    /**
     * nearRange and farRange are static and are overwritten by each constructor, with 42 and 50
     * times unitScale.
     */
    public static double nearRange;
    public static double farRange;
    public static volatile double cachedAngle;
    public static volatile double cachedDistance;
    /** Set by BoardView: 0.3 ball sizes, and its square. */
    public static double backOffset;
    public static double minDistSquared;
    /**
     * evaluateShots appends here across calls, and collectShots returns this same list.
     */
    public final ArrayList results = new ArrayList();
    public final ArrayList pendingShots = new ArrayList();
    public final PlayerIndicator player;
    public final BoardView tableModel;
    public final CueController cue;
    public final boolean quickSearch;
    public final boolean breakShot;
    /** Pyramid rules: indirect shots are evaluated as well. */
    public final boolean pyramidRules;
    public final boolean allowBanks;
    /** The cue ball may only be placed in the left quarter (kitchen). */
    public final boolean restrictedArea;
    public final long startTime;
    public final double shotRange;
    public final double cushionRange;
    public final long timeLimit;
    /**
     * The loops test this thread's interrupt flag, whichever thread runs them.
     */
    public final Thread thread;
    /**
     * collectShots replaces this with a fresh list from getVisibleBalls, then narrows it in place.
     */
    public ArrayList candidates;
    public int candidateCount;
    public Ball placedCueBall;
    public boolean timedOut = false;

    public ShotSearch(final PlayerIndicator player, final BoardView tableModel, final CueController cue) {
        this(player, tableModel, cue, false, false);
    }

    /** -80 to 80 in steps of 10. */
    public static final double[] gridValues = new double[17];

    static {
        for (int i = 0; i < gridValues.length; i++) gridValues[i] = -80.0 + i * 10.0;
    }

    public ShotSearch(
            final PlayerIndicator player,
            final BoardView tableModel,
            final CueController cue,
            final boolean quickSearch,
            final boolean breakShot) {
        this.player = player;
        this.tableModel = tableModel;
        this.cue = cue;
        this.allowBanks = player.isActive;
        this.restrictedArea = player.game.isFirstShot();
        this.quickSearch = quickSearch;
        this.breakShot = breakShot;
        this.pyramidRules = PoolUtils.isPyramid();
        // Not eight-ball, a break without fullscreen, unitScale 1, aspectRatio 1.5: 200 * 1 * 1.7
        // * 1 = 340. The aspect factor only grows when aspectRatio exceeds 2.
        shotRange =
                (PoolUtils.isEightBall() ? 180 : 200)
                        * DisplayUtils.unitScale
                        * (breakShot ? (PoolUtils.fullscreen ? 2.4 : 1.7) : 1)
                        * Math.max((BoardView.aspectRatio * 0.5), 1);
        // Tripled on the break: with unitScale 1 it is 30 normally and 90 on the break.
        cushionRange = 30.0 * DisplayUtils.unitScale * (breakShot ? 3.0 : 1);
        nearRange = 42.0 * DisplayUtils.unitScale;
        farRange = DisplayUtils.unitScale * 50.0;
        startTime = System.currentTimeMillis();
        // The computer gets a fixed 2000 ms budget; a human uses the player's timeoutMillis.
        timeLimit = player.isComputer ? 2000 : player.timeoutMillis;
        thread = Thread.currentThread();
    }

    /**
     * Tests whether line lies in the arc from ds[0] to ds[1]. A sign change puts it between the
     * endpoints on one side of the circle or the other; the sum test, within 0.0001 of
     * angleDifference of the endpoints, rejects a change on the far side.
     */
    public static boolean crossesLine(double line, double[] ds) {
        double d1 = PoolUtils.normalizeAngle(ds[0] - line);
        double d2 = PoolUtils.normalizeAngle(ds[1] - line);
        if (Math.signum(d1) != Math.signum(d2)) {
            d1 = Math.abs(d1);
            d2 = Math.abs(d2);
            double angle = d1 + d2;
            double d3 = Math.abs(PoolUtils.angleDifference(ds[0], ds[1]) - angle);
            return d3 < 0.0001;
        }
        return false;
    }

    /**
     * tb is the striking ball and each other candidate an object ball; the cut angle r lies
     * between tb's path to the contact point and the object ball's path to the target.
     */
    public final void evaluateShots(final Ball tb) {
        PI:
        for (final Object o1 : candidates) {
            final Ball b = (Ball) o1;
            if (b.equals(tb)) continue;
            for (final AimTarget p : BoardView.hitAreas) {
                final double[] angles = p.relativeTo(b);

                // The checks use a contact point at factor 1.002, while the recorded aim uses
                // 0.999.
                final double[] impact = PoolUtils.predictPosition(b, angles, 1.002).offsetFrom(tb);
                double r = PoolUtils.angleDifference(PoolUtils.angleOfVector(impact[0], impact[1]), PoolUtils.angleOfVector(angles[0], angles[1]));
                // A cut of 90 degrees or more cannot send the ball toward this target. It also
                // keeps requiredSpeed's cosine away from zero.
                if (r > 89.99) continue;
                // Both legs must be clear: object ball to target, then striking ball to contact
                // point.
                if (isBlocked(b, angles)) continue;
                if (isBlocked(tb, impact)) continue;

                final double[] normalImpact = PoolUtils.predictPosition(b, angles, 0.999).offsetFrom(tb);
                final double angle = PoolUtils.angleOfVector(normalImpact[0], normalImpact[1]);

                results.add(new ShotEvaluation(angle, requiredSpeed(normalImpact, angles, r), r, tb, b, p, false, normalImpact, angles));
            }
            // indirect shots through a ghost ball position
            if (pyramidRules) {
                // Indirect shots are skipped when the squared distance is under 1.2 times
                // CONTACT_DIST_SQ, about 1.095 contact distances.
                final double[] angles = tb.offsetFrom(b);
                if (!(angles[0] * angles[0] + angles[1] * angles[1] < 1.2 * Ball.CONTACT_DIST_SQ)) {
                    for (final AimTarget p : BoardView.hitAreas) {
                        final Interval positions = CollisionFinder.intersectTrajectory(tb, b, p.x, p.y);
                        if (positions != null) {
                            impact:
                            {
                                // The ghost ball object is shared; it is reset and moved on each
                                // pass, so its position is only valid within this block.
                                final Ball newBall = tb.ghostBefore;
                                newBall.resetToOriginal();
                                newBall.moveTo(positions.min - Ball.BALL_RADIUS, positions.max - Ball.BALL_RADIUS);
                                final double[] newImpact = p.relativeTo(newBall);
                                final double[] check = {b.centerX - positions.min, b.centerY - positions.max};
                                final double[] impact = PoolUtils.predictPosition(b, check, 1.0001).offsetFrom(tb);
                                final double r =
                                        PoolUtils.angleDifference(PoolUtils.angleOfVector(impact[0], impact[1]), PoolUtils.angleOfVector(newImpact[0], newImpact[1]));
                                if (r > 89.99) break impact;
                                if (isBlocked(newBall, newImpact)) break impact;
                                if (isBlocked(tb, impact)) break impact;
                                final double[] normalImpact = PoolUtils.predictPosition(b, check, 0.99999).offsetFrom(tb);
                                final double angle = PoolUtils.angleOfVector(normalImpact[0], normalImpact[1]);

                                results.add(new ShotEvaluation(angle, requiredSpeed(normalImpact, newImpact, r), r, tb, b, p, true, normalImpact, newImpact));
                            }
                        }
                    }
                }
            }

            // after the time limit, stop as soon as any shot was found
            if (!thread.isInterrupted()) {
                // timedOut latches. Past the limit with no shot yet, as at 2500 ms of a 2000 ms
                // budget, the loop continues; an interrupt ends it at once.
                if (!timedOut && System.currentTimeMillis() - startTime > timeLimit) timedOut = true;
                if (results.isEmpty() || !timedOut) continue PI;
            }
            break PI;
        }
    }

    public final void addShot(
            final Ball ball,
            final Interval position,
            final AimTarget pocket,
            final double[] direction,
            final Interval origin,
            final double angle,
            final double distance) {
        final double[] offset = {position.min - origin.min, position.max - origin.max};
        final ShotOption shot = new ShotOption(distance, origin, pocket, offset, direction, ball, angle);
        pendingShots.add(shot);
        // the first pending shot triggers a UI update
        if (pendingShots.size() == 1) {
            final GameView game = player.game;
            game.activity.runOnUiThread(new SetCountTextTask(game, player, 2131427416));
        }
    }

    public final boolean isBlocked(final Ball target, final double[] ds) {
        // Blocked when pickTarget, casting along ds from target, reports a blocker.
        return tableModel.pickTarget(ds[0], ds[1], target).blocker != null;
    }

    /**
     * The cue-ball leg's value is divided by 0.99 times the cosine of the cut, so a 60 cut divides
     * by 0.495 and about doubles it. That value then seeds the object ball's leg; cuts above 89.99
     * are filtered out earlier, keeping the cosine positive.
     */
    public final double requiredSpeed(final double[] normalImpact, final double[] pocketShot, final double angle) {
        final double angleRadians = Math.toRadians(angle);
        final double dist1 = Ball.computeDecayedSpeed(normalImpact[0], normalImpact[1], cushionRange) / (Math.cos(angleRadians) * 0.99);
        return Ball.computeDecayedSpeed(pocketShot[0], pocketShot[1], dist1);
    }

    public final ArrayList collectShots(Ball target) {
        final Ball cueBall = cue.cueBall;
        // A planner for the break uses 0, so flipped is always false for it.
        final double vertical = breakShot ? 0 : (Math.random() > 0.5 ? 1 : -1);

        // These statics are shared by all ShotEvaluation instances, so they must be set before
        // results are built.
        ShotEvaluation.maxDistance = shotRange;
        // On the break spinSign flips first: 1 becomes -1, and random 0.3 gives cue.angle - 3.
        ShotEvaluation.cueAngle = cue.angle + (breakShot ? (spinSign *= -1) * Math.random() * 10 : 0);
        ShotEvaluation.forComputer = player.isComputer;
        ShotEvaluation.cueBallId = cueBall.id;
        ShotEvaluation.originX = cueBall.posX;
        ShotEvaluation.originY = cueBall.posY;
        ShotEvaluation.flipped = vertical > 0;
        ShotEvaluation.breakShot = breakShot;
        ShotEvaluation.cbWeight = PoolUtils.gameRules == 1 ? 1 : 0;
        // Humans get 6. The computer gets 5 in eight-ball; otherwise EASY gives 3, NORMAL 4 and
        // any other difficulty 5.
        ShotEvaluation.multiplier =
                !ShotEvaluation.forComputer ? 6 : !PoolUtils.isEightBall() ? (ShotEvaluation.difficulty == GameMode.EASY ? 3 : ShotEvaluation.difficulty == GameMode.NORMAL ? 4 : 5) : 5;

        if (PoolUtils.isEightBall()) {
            if (!player.hasType()) {
                final int l = tableModel.countPieces(1, true), r = tableModel.countPieces(2, true);
                ShotEvaluation.placementLocked = player.hasType();
                ShotEvaluation.pendingLeft = l;
                ShotEvaluation.pendingRight = r;
            }
        }

        candidates = player.getVisibleBalls();

        if (target != Ball.NULL_BALL) {
            // Candidates become just the original of the given ball, or nothing if it is not
            // visible.
            target = target.original;
            final boolean isPresent = candidates.contains(target);
            candidates.clear();
            if (isPresent) candidates.add(target);
        } else if (!player.isComputer) {
            // keep only balls whose tangent angles cross the aiming window
            final ArrayList paths = new ArrayList();
            // The window is cue.angle plus or minus 7; the last test also admits a ball whose
            // tangent arc contains the window's lower edge.
            final double a = cue.angle;
            final double d = 7;
            final double[] angles = new double[] {a - d, a + d};
            for (final Object o : candidates) {
                target = (Ball) o;
                if (target.isCueBall || target.pocketed) continue;
                final double[] pa = CollisionFinder.tangentAngles(cueBall, target, Ball.ANIM_SPEED);
                if (crossesLine(pa[0], angles) || crossesLine(pa[1], angles) || crossesLine(angles[0], pa)) paths.add(target);
            }
            candidates.retainAll(paths);
        }

        // A quick search lets each candidate strike in turn; otherwise the cue ball strikes.
        if (quickSearch) {
            PI:
            for (final Object o : candidates) {
                evaluateShots((Ball) o);
                if (!thread.isInterrupted()) {
                    if (!timedOut && System.currentTimeMillis() - startTime > timeLimit) timedOut = true;
                    if (!timedOut || results.isEmpty()) continue PI;
                }
                if (PoolUtils.debugLogging) Log.w("BilliardApp", "tLim");
                break;
            }
        } else evaluateShots(cueBall);

        return results;
    }

    public final ShotEvaluation bestShot(final Ball target) {
        collectShots(target);
        final int size = results.size();

        candidateCount = size;
        if (size >= 2) {

            // A human gets the greatest result by ShotEvaluation's ordering, with no handicap.
            if (!player.isComputer) return (ShotEvaluation) Collections.max(results);

            Collections.sort(results);

            // Sorted ascending. With skill above 0.7 the computer takes the last entry. Otherwise,
            // with 10 results, skill 0.5 gives index 6 and skill 0.65 gives 7; the index is clamped
            // to the last entry.
            int adj;
            {
                final int total = results.size();
                adj = total - 1;
                final double skill = player.handicap.compute();
                if (!(skill > 0.7)) {
                    // Skill below 0.6 counts as 0.6, so with 10 results skill 0.3 also gives index
                    // 6; with 2 results, 1.2 rounds to 1, the last entry.
                    adj = (int) Math.round(total * Math.max(skill, 0.6));
                    if (adj >= total) adj = total - 1;
                }
            }

            final Object[] arr = results.toArray();
            return (ShotEvaluation) arr[adj];
        }

        if (size == 1) return (ShotEvaluation) results.get(0);

        return null;
    }
}
