/*
 * Holds one pocket's position and squared radius, plus table-wide statics that applyVariant sets
 * from a profile's mode: the table ratio and the cushion bounce.
 */
package app.billiards.ball;

import app.ads.PoolUtils;

import app.billiard.AiProfile;

public final class Pocket {
	public double posX;
	public double posY;
	public final int pocketId;
	public double radiusSq;
	public static double middlePocketRadius, cornerPocketRadius, cornerPocketRadiusSq, pocketRadiusSq;
	public static double cushionBounce = 1.18;
	public static double timeScale = 1.0;
	public static double tableRatio = 1.5;
	public static boolean variantChanged;

	public Pocket(int id, double[] pos, double radius) {
		this.pocketId = id;
		this.posX = pos[0];
		this.posY = pos[1];
		this.radiusSq = radius * radius;
	}

	public static void applyVariant(final AiProfile t) {
		// Ordinals without a case get 1.8. Ordinal 2 depends on gameRules.
		final double ratio = switch (t.mode.ordinal()) {
			case 0, 3 -> 1.9;
			case 1 -> 1.7;
			case 2 -> (PoolUtils.gameRules == 0) ? 1.5 : 1.6;
			case 4 -> 1.6;
			default -> 1.8;
		};
		// The new ratio is compared with the old one before the next line overwrites it, and the
		// flag is ORed, so it stays set. For example, tableRatio 1.5 and ordinal 1 give 1.7, which
		// sets variantChanged, but only when pocketSize is -18.
		if (PoolUtils.pocketSize == -18)
			variantChanged |= tableRatio != ratio;
		tableRatio = ratio;
		// Ordinal 0, ordinal 3 and any other unlisted ordinal share 1.13.
		cushionBounce = switch (t.mode.ordinal()) {
			case 1 -> 1.07;
			case 2, 4 -> 1.0;
			default -> 1.13;
		};
	}
}
