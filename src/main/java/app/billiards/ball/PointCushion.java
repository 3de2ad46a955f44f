/*
 * A single point obstacle that is hit when the ball's center comes within one radius of it.
 * collisionTime solves |d + v t|^2 = RADIUS_SQ for t, and reflect bounces the ball off the point.
 */
package app.billiards.ball;

import app.ads.DisplayUtils;

import app.format.DoubleFormat;

public final class PointCushion extends Collidable {
	public final double pointX, pointY;

	public PointCushion(final double[] point) {
		this.pointX = point[0];
		this.pointY = point[1];
	}

	@Override
	public final void reflect(Ball ball) {
		// mirror the velocity about the line from the point to the ball's center
		double[] pos = { ball.centerX, ball.centerY };
		double[] vel = { ball.velX, ball.velY };
		final double[] dT = { pos[0] - pointX, pos[1] - pointY };
		// Adding -2(v·d)/|d|^2 times d flips the velocity component along d: with d=(1,0) and
		// v=(-2,1) the result is (2,1).
		final double scale = 1 * -2.0 * ((vel[0]) * dT[0] + (vel[1]) * dT[1]) / ((dT[0]) * (dT[0]) + (dT[1]) * (dT[1]));
		vel[0] += scale * dT[0];
		vel[1] += scale * dT[1];
		// Every bounce changes speed by cushionRestitution.
		vel[0] *= DisplayUtils.cushionRestitution;
		vel[1] *= DisplayUtils.cushionRestitution;
		ball.setVelocity(vel[0], vel[1]);
	}

	@Override
	public final double[] collisionTime(final Ball ball) {
		// Solve quadratic collision-time equation.
		final double dx = ball.centerX - pointX, dy = ball.centerY - pointY;
		// solveQuadratic returns roots only when both are positive, that is, when the point lies
		// ahead and the ball is still outside its radius.
		return solveQuadratic(ball.speedSq, 2.0 * (ball.velX * dx + ball.velY * dy), dx * dx + dy * dy - Ball.RADIUS_SQ);
	}

	@Override
	public final String toString() {
		return "[" + DoubleFormat.format(pointX) + ", " + DoubleFormat.format(pointY) + "]";
	}
}
