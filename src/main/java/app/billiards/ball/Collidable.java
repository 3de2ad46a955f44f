package app.billiards.ball;

public abstract class Collidable {
	/**
	 * volatile so that writes made on another thread are seen by readers.
	 */
	public volatile boolean disabled; // for async modification
	/**
	 * A ball whose ownerId equals this value is never tested against this target.
	 */
	public int ownerId = -100;

	/**
	 * By Vieta, c/a > 0 and -b/a > 0 mean any real roots are both positive. Every other sign
	 * pattern returns null before the discriminant is checked.
	 */
	public static double[] solveQuadratic(double a, double b, double c) {
		if (a > 0 ? !(b < 0 && c > 0) : !(b > 0 && c < 0))
			return null; // null unless both roots would be positive
		final double e = b * b - 4 * a * c;
		if (e < 0)
			return null;
		final double sqrtE = Math.sqrt(e);
		return new double[] { (-b + sqrtE) / (2 * a), (-b - sqrtE) / (2 * a) };
	}

	/**
	 * Compute the times at which the ball hits this Collidable.
	 * 
	 * @param ball the ball to check for collision
	 * @return two hit times, null if fail
	 */
	public abstract double[] collisionTime(Ball ball);

	/**
	 * Reflect the ball's velocity off this Collidable.
	 * 
	 * @param ball the ball to reflect
	 */
	public abstract void reflect(Ball ball);
}
