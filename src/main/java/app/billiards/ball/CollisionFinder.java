/*
 * Static geometry helpers plus a collision search for a moving ball. findNextCollision asks each
 * Collidable in the list for its hit times. It skips targets that share the ball's ownerId or are
 * disabled, and keeps the earliest hit within totalTime; a target that is already touching ends
 * the scan at once. For a non-ghost ball it then shortens that time until the stopping position
 * lies on the board or in one of six pocket regions, and isBlockedAt does not reject it. The
 * region checks read the shared statics pocketDepth and cushionEpsilon, which stay 0.0 until
 * assigned.
 */
package app.billiards.ball;

import app.game.controls.BoardView;

import app.billiard.Interval;

import app.ads.PoolUtils;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CollisionFinder {
	public static final int[] cushionOrder = { 0, 1, 11, 15, 13, 12, 14, 2, 3, 4, 6, 7, 10, 8, 9, 5 };
	public static final double[][] cushionPoints = {
			{ 0.000000, 1.78 }, { 0.000000, 1.20 }, { -40.1, 1.57 }, { 40.1, 1.57 }, { -43.8, 1.42 }, { 0.0, 0.12 }, { 43.8, 1.42 },
			{ -82.1, 1.31 }, { -161.8, 0.25 }, { 161.8, 0.25 }, { 82.1, 1.31 }, { -150.0, 5.60 }, { -178.2, 2.56 }, { 180.0, 2.63 },
			{ 178.2, 2.56 }, { 150.0, 5.60 } };
	public static final int[] upperCushionIds = new int[] { 3, 6, 9, 10, 14, 15 };
	public static final int[] lowerCushionIds = new int[] { 2, 4, 7, 8, 11, 12 };
	public static boolean breakPending = true;
	public static double pocketDepth;
	public static double cushionEpsilon;

	/**
	 * Compute the angles of the two tangents from one ball to a circle of the
	 * given radius around another ball.
	 * 
	 * @param from the starting point
	 * @param to   ball
	 * @param dist radius of the circle around to
	 * @return two angles in degrees, null if from lies inside the circle
	 */
	public static double[] tangentAngles(final Ball from, final Ball to, double dist) {
		final double[] offset = to.offsetFrom(from);
		final double dx = offset[0], dy = offset[1], d = PoolUtils.magnitude(dx, dy);
		if (d < dist)
			return null; // no tangent point
		final double angle = PoolUtils.angleOfVector(dx, dy);
		// This is the half-angle between the two tangents: with d equal to twice dist, asin(0.5)
		// gives 30, so the result is angle+30 and angle-30.
		final double delta = Math.toDegrees(Math.asin(dist / d));
		return new double[] { angle + delta, angle - delta };
	}

	/**
	 * Tangent points from (cx, cy) to the contact circle around from; returns
	 * the one closer to the ball to, or null if there is none.
	 */
	public static Interval intersectTrajectory(Ball to, Ball from, double cx, double cy) {
		double x0 = from.centerX;
		double y0 = from.centerY;
		// A tangent point P meets both |P-O|^2 = r^2 and (P-O)·(P-C) = 0. Subtracting the two
		// gives the line P·(C-O) = dvv, which is written as y = a1 x + b1 and so needs cy to
		// differ from from.centerY.
		double dvv = Ball.CONTACT_DIST_SQ + x0 * cx + y0 * cy - (x0 * x0 + y0 * y0);
		double a1 = (x0 - cx) / (cy - y0);
		double b1 = dvv / (cy - y0);
		// Putting y = a1 x + b1 into the circle equation gives a2 x^2 + b2 x + c2 = 0.
		double a2 = 1.0 + a1 * a1;
		double b2 = -2.0 * (x0 + a1 * (y0 - b1));
		double c2 = x0 * x0 + b1 * (-2 * y0 + b1) + y0 * y0 - Ball.CONTACT_DIST_SQ;
		double e = b2 * b2 - 4.0 * a2 * c2;
		if (e < 0.0)
			return null;
		double sqrtE = Math.sqrt(e);
		double x1 = (-b2 + sqrtE) / (2.0 * a2);
		double x2 = (-b2 - sqrtE) / (2.0 * a2);
		// Interval serves only as a point holder here, with min as x and max as y.
		Interval pa = new Interval(x1, a1 * x1 + b1, 1);
		Interval pb = new Interval(x2, a1 * x2 + b1, 1);

		return to.distanceSqTo(pa.min, pa.max) < to.distanceSqTo(pb.min, pb.max) ? pa : pb;
	}

	/**
	 * Find the nearest collision within totalTime, pulling the ball back from
	 * positions it may not occupy.
	 */
	public static CollisionResult findNextCollision(Ball a, double totalTime, ArrayList targets) {
		double bestT = Double.POSITIVE_INFINITY;
		Collidable bestCollidable = null;
		CollisionResult result = CollisionResult.NONE;
		for (final Iterator it = targets.iterator(); it.hasNext();) {
			final Collidable collidable = (Collidable) it.next();
			if (a.ownerId == collidable.ownerId || collidable.disabled)
				continue;
			final double[] timeToCollide = collidable.collisionTime(a);
			double t = Double.POSITIVE_INFINITY;
			if (timeToCollide != null) {
				// The smaller root decides, so a pair such as {-0.2, 3} counts as already passed.
				t = Math.min(timeToCollide[0], timeToCollide[1]);
				// Non-ghost times are cut by 0.9999 so the ball stops just short of contact (2.0
				// becomes 1.9998), and values under 1e-10 snap to 0.
				if (t < 0)
					t = Double.POSITIVE_INFINITY; // past
				else if (t < 1e-10)
					t = 0.0; // already touching
				else
					t *= a.isGhost ? 1.0 : 0.9999;
			}
			if (t == Double.POSITIVE_INFINITY)
				continue;
			// A touching target ends the scan at once with time 0, and later targets are
			// ignored.
			if (t == 0.0) {
				// return initial collision
				a.stuckTime = 0.0;
				result = new CollisionResult(0.0, collidable);
				break;
			} else {
				// Hits beyond totalTime are dropped; on equal times the earlier target in the list
				// wins.
				if (t <= totalTime && t < bestT) {
					bestT = t;
					bestCollidable = collidable;
				}
			}
		}
		if (result == CollisionResult.NONE && bestCollidable != null && bestT != Double.POSITIVE_INFINITY) {
			// stuckTime keeps this unshrunk time even if the loop below lowers result.time.
			a.stuckTime = bestT;
			result = new CollisionResult(bestT, bestCollidable);
		}
		// NONE is shared, so it must never reach the time write below.
		if (!a.isGhost && result != CollisionResult.NONE && result.time > 0.0) {
			double d = result.time;
			// The loop makes up to ten tries, scaling d by 0.99 each time. From 1.0 the last try
			// is about 0.9135, after which d becomes 0.
			for (int i = 0;; i++) {
				if (i >= 10) {
					d = 0.0; // no valid position found, stay in place
					break;
				}
				final double cx = a.posX + a.velX * d;
				final double cy = a.posY + a.velY * d;
				// posX and posY are the corner, so bx and by are the ball center.
				final double bx = cx + Ball.BALL_RADIUS, by = cy + Ball.BALL_RADIUS;
				final double margin = Ball.TABLE_SCALE * 2.0;
				// Outside the main board area, the six pocket regions are tried in turn, and any
				// one of them that passes allows the position.
				boolean allowed = BoardView.isInsideBoard(cx, cy);
				if (!allowed) {
					final double[] p0 = BoardView.topPocketLeftJaw, p1 = BoardView.topPocketRightJaw;
					// Top side pocket: the center may lie in a band between the jaws, kept one
					// radius in from each jaw and reaching cushionEpsilon minus a radius past the
					// jaw line toward smaller y. It may also lie in the radius-deep strip at the
					// jaw line, at least a radius from both jaw points.
					allowed = (bx > p0[0] + Ball.BALL_RADIUS && bx < p1[0] - Ball.BALL_RADIUS && by > p0[1] - cushionEpsilon + Ball.BALL_RADIUS
							&& by < p0[1])
							|| (bx > p0[0] && bx < p1[0] && by >= p0[1] && by <= p0[1] + Ball.BALL_RADIUS
									&& (p0[0] - bx) * (p0[0] - bx) + (p0[1] - by) * (p0[1] - by) >= Ball.RADIUS_SQ
									&& (p1[0] - bx) * (p1[0] - bx) + (p1[1] - by) * (p1[1] - by) >= Ball.RADIUS_SQ);
				}
				if (!allowed) {
					final double[] p2 = BoardView.bottomPocketLeftJaw, p3 = BoardView.bottomPocketRightJaw;
					// This mirrors the top check, with the y directions reversed.
					allowed = (bx > p2[0] + Ball.BALL_RADIUS && bx < p3[0] - Ball.BALL_RADIUS && by < p2[1] + cushionEpsilon - Ball.BALL_RADIUS
							&& by > p2[1])
							|| (bx > p2[0] && bx < p3[0] && by <= p2[1] && by >= p2[1] - Ball.BALL_RADIUS
									&& (p2[0] - bx) * (p2[0] - bx) + (p2[1] - by) * (p2[1] - by) >= Ball.RADIUS_SQ
									&& (p3[0] - bx) * (p3[0] - bx) + (p3[1] - by) * (p3[1] - by) >= Ball.RADIUS_SQ);
				}
				if (!allowed) {
					final double[] pocket1 = BoardView.leftTopTick, pocket11 = BoardView.topLeftTick;
					// Corner pocket: the center may lie between the two slope-1 lines through the
					// ticks, moved in by margin, and within pocketDepth*2 minus margin of the
					// slope -1 diagonal through the first tick. It may also lie on the other side
					// of that diagonal, in the box between the ticks, at least a radius from each
					// tick.
					final double diag1 = -bx + pocket1[0] + pocket1[1];
					allowed = (by <= bx + pocket1[1] - pocket1[0] - margin && by >= bx + pocket11[1] - pocket11[0] + margin
							&& by <= diag1 && by >= diag1 - pocketDepth * 2.0 + margin)
							|| (bx > pocket1[0] && bx < pocket11[0] && by < pocket1[1] && by > pocket11[1] && by >= diag1
									&& (pocket1[0] - bx) * (pocket1[0] - bx) + (pocket1[1] - by) * (pocket1[1] - by) >= Ball.RADIUS_SQ
									&& (pocket11[0] - bx) * (pocket11[0] - bx)
											+ (pocket11[1] - by) * (pocket11[1] - by) >= Ball.RADIUS_SQ);
				}
				if (!allowed) {
					// The remaining corners repeat this, with the slopes and the depth direction
					// flipped to suit their ticks.
					final double[] pocket2 = BoardView.rightTopTick, pocket22 = BoardView.topRightTick;
					final double diag2 = bx - pocket2[0] + pocket2[1];
					allowed = (by <= -bx + pocket2[0] + pocket2[1] - margin && by >= -bx + pocket22[0] + pocket22[1] + margin
							&& by <= diag2 && by >= diag2 - pocketDepth * 2.0 + margin)
							|| (bx > pocket22[0] && bx < pocket2[0] && by < pocket2[1] && by > pocket22[1] && by >= diag2
									&& (pocket2[0] - bx) * (pocket2[0] - bx) + (pocket2[1] - by) * (pocket2[1] - by) >= Ball.RADIUS_SQ
									&& (pocket22[0] - bx) * (pocket22[0] - bx)
											+ (pocket22[1] - by) * (pocket22[1] - by) >= Ball.RADIUS_SQ);
				}
				if (!allowed) {
					final double[] pocket3 = BoardView.bottomRightTick, pocket33 = BoardView.rightBottomTick;
					final double diag3 = -bx + pocket3[0] + pocket3[1];
					allowed = (by <= bx + pocket3[1] - pocket3[0] - margin && by >= bx + pocket33[1] - pocket33[0] + margin
							&& by >= diag3 && by <= pocketDepth * 2.0 + diag3 - margin)
							|| (bx > pocket3[0] && bx < pocket33[0] && by < pocket3[1] && by > pocket33[1] && by <= diag3
									&& (pocket3[0] - bx) * (pocket3[0] - bx) + (pocket3[1] - by) * (pocket3[1] - by) >= Ball.RADIUS_SQ
									&& (pocket33[0] - bx) * (pocket33[0] - bx)
											+ (pocket33[1] - by) * (pocket33[1] - by) >= Ball.RADIUS_SQ);
				}
				if (!allowed) {
					final double[] pocket4 = BoardView.bottomLeftTick, pocket44 = BoardView.leftBottomTick;
					final double diag4 = bx - pocket4[0] + pocket4[1];
					allowed = (by <= -bx + pocket4[0] + pocket4[1] - margin && by >= -bx + pocket44[0] + pocket44[1] + margin
							&& by >= diag4 && by <= pocketDepth * 2.0 + diag4 - margin)
							|| (bx > pocket44[0] && bx < pocket4[0] && by < pocket4[1] && by > pocket44[1] && by <= diag4
									&& (pocket4[0] - bx) * (pocket4[0] - bx) + (pocket4[1] - by) * (pocket4[1] - by) >= Ball.RADIUS_SQ
									&& (pocket44[0] - bx) * (pocket44[0] - bx)
											+ (pocket44[1] - by) * (pocket44[1] - by) >= Ball.RADIUS_SQ);
				}
				if (allowed && !a.isBlockedAt(cx, cy))
					break;
				PoolUtils.logWarning("BilliardApp", "w31" + d);
				d *= 0.99; // shrink and retry
			}
			// A result with time 0 skips the loop and is returned unchanged.
			result.time = d;
			return result;
		}
		return result;
	}
}
