package app.billiards.ball;

public final class CollisionResult {
	public final Collidable blocker;
	public double time;
	/**
	 * Shared sentinel compared by identity. Its time is mutable, so never write to it.
	 */
	public static final CollisionResult NONE = new CollisionResult(Double.POSITIVE_INFINITY, null);

	public CollisionResult(double time, Collidable collidable) {
		this.time = time;
		this.blocker = collidable;
	}

	@Override
	public final String toString() {
		return "k " + time + " blocker " + blocker;
	}
}
