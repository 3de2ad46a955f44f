/*
 * Holds one aim suggestion: target point, shot angle, start and end intervals, and a hole number
 * with a flag for aiming at the hole centre. NONE is built with the no-argument constructor, and
 * only that exact instance prints as "none", since equals is not overridden.
 */
package app.billiard;

import app.billiards.ball.Ball;
import app.format.DoubleFormat;

/** Aim suggestion: target point, angle and hole. */
public final class AimTarget {

  public static final AimTarget NONE = new AimTarget();

  /**
   * Only pos[0] and pos[1] are read; the array itself is not kept.
   */
  public AimTarget(double angle, double[] pos, Interval start, Interval stop, int holeNr, boolean holeCenter) {
    this.x = pos[0];
    this.y = pos[1];
    this.holeNr = holeNr;
    this.holeCenter = holeCenter;
    this.angle = angle;
    this.start = start;
    this.end = stop;
  }

  public final double[] relativeTo(Ball ball) {
    return new double[] {x - ball.centerX, y - ball.centerY};
  }

  @Override
  public final String toString() {
    if (equals(NONE)) return "none";
    String holeStr = holeCenter ? " holeCenter " : "";
    return "angle " + angle + "   " + DoubleFormat.formatPoint(x, y) + holeStr + " holeNr " + holeNr;
  }

  public AimTarget() {}

  public double x;
  public double y;
  public int holeNr;
  public boolean holeCenter;
  public double angle;
  public Interval start;
  public Interval end;
}
