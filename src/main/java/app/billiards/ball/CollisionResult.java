package app.billiards.ball;

public final class CollisionResult {
	public final Collidable blocker;
	public double distance;
	/**
	 * Shared sentinel compared by identity. Its distance is mutable, so never write to it.
	 */
	public static final CollisionResult NONE = new CollisionResult(Double.POSITIVE_INFINITY, null);

	public CollisionResult(double distance, Collidable collidable) {
		this.distance = distance;
		this.blocker = collidable;
	}

	@Override
	public final String toString() {
		return "k " + distance + " blocker " + blocker;
	}
}
