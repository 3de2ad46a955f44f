/*
 * A straight cushion segment. The constructor precomputes the direction (dx, dy), a unit normal,
 * and the start point shifted one ball radius to each side. collisionTime tests the ball center's
 * path against both shifted copies of the segment, and reflect mirrors the velocity about the
 * normal. The pocket flag only changes toString.
 */
package app.billiards.ball;

import app.ads.DisplayUtils;
import app.ads.PoolUtils;

import app.format.DoubleFormat;

public final class LineCushion extends Collidable {
	public final double startX, startY, endX, endY;
	public final double normalX, normalY;
	public final double plusX, plusY;
	public final double minusX, minusY;
	public final double dx, dy;
	public final boolean pocket;

	public LineCushion(boolean isPocketed, double startX, double startY, double endX, double endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.pocket = isPocketed;
		dx = endX - startX;
		dy = endY - startY;
		// A zero-length segment is logged, but construction continues.
		final double m = PoolUtils.magnitude(dx, dy);
		if (m == 0.0)
			PoolUtils.logError("BilliardApp", "invalid");
		// The normal is (-dy, dx) divided by the length: for (0,0)-(10,0) it is (0,1), so plus is
		// (0,R) and minus is (0,-R).
		normalX = -dy / m;
		normalY = dx / m;
		final double x = Ball.BALL_RADIUS * normalX, y = Ball.BALL_RADIUS * normalY;
		plusX = startX + x;
		plusY = startY + y;
		minusX = startX - x;
		minusY = startY - y;
	}

	@Override
	public final String toString() {
		return (pocket ? "pocket " : "") + "[" + DoubleFormat.formatCoordinate(startX) + ", "
				+ DoubleFormat.formatCoordinate(startY) + "]" + "--[" + DoubleFormat.formatCoordinate(endX) + ", "
				+ DoubleFormat.formatCoordinate(endY) + "]";
	}

	public static boolean inUnitRange(final double v) {
		// The range is open, so a crossing exactly at either end of the segment is rejected.
		return v > 0.0 && v < 1.0;
	}

	@Override
	public final void reflect(final Ball ball) {
		// mirror the velocity about the cushion's normal
		final double dotProduct = normalX * ball.velX + normalY * ball.velY;
		// This computes v - 2(v·n)n and then scales it: with n=(0,1) and v=(3,-4) the result is
		// (3,4) times cushionRestitution.
		final double newVelX = ball.velX - 2 * dotProduct * normalX;
		final double newVelY = ball.velY - 2 * dotProduct * normalY;
		ball.setVelocity(newVelX * DisplayUtils.cushionRestitution, newVelY * DisplayUtils.cushionRestitution);
	}

	@Override
	public final double[] collisionTime(final Ball ball) {
		final double cproduct = ball.velX * this.dy - ball.velY * this.dx;
		// A zero cross product means the path runs parallel to the cushion.
		if (cproduct == 0.0)
			return null; // no intersection
		final double d0 = hitParameter(ball, cproduct, plusX, plusY);
		final double d1 = hitParameter(ball, cproduct, minusX, minusY);
		return d0 == Double.POSITIVE_INFINITY && d1 == Double.POSITIVE_INFINITY ? null : new double[] { d0, d1 };
	}

	public final double hitParameter(final Ball a, double cproduct, double x, double y) {
		final double ax = x - a.centerX;
		final double ay = y - a.centerY;
		// k is the time at which the center reaches the shifted line, and the crossing must fall
		// strictly inside the segment along each nonzero axis. Example: segment (0,0)-(10,0), R=1,
		// center (5,5), velocity (0,-1): plus gives k=4 at fraction 0.5, and minus gives k=6.
		final double k = (this.dy * ax - this.dx * ay) / cproduct;
		if (k < 0.0)
			return Double.POSITIVE_INFINITY; // past
		final double velXkx = a.velX * k;
		final double velYky = a.velY * k;
		if (this.dx == 0.0) {
			if (inUnitRange((velYky - ay) / this.dy))
				return k;
			return Double.POSITIVE_INFINITY;
		}
		if (this.dy == 0.0) {
			return inUnitRange((velXkx - ax) / this.dx) ? k : Double.POSITIVE_INFINITY;
		}
		return inUnitRange((velXkx - ax) / this.dx) && inUnitRange((velYky - ay) / this.dy) ? k : Double.POSITIVE_INFINITY;
	}
}
