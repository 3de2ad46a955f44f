package app.billiard;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.billiards.ball.CollisionFinder;

/** Converts the selected suggestion into cue-ball contact targets. */
public final class ShotPlanner {

  public ShotPlanner(Table game, Settings2 selected) {
    this.handicap = game.handicap;
    this.rules = handicap.player;
    Point2 start = selected.aim.start;
    this.start = start;
    Point2 end = selected.aim.end;
    this.end = end;
    ball = selected.ball;
    cueBall = selected.cueBall;
    factors = selected.factors;
    offsets = selected.offsets;
    holeCenter = selected.holeCenter;
    scale = selected.scale;
    // targetFor reads holeCenter, ball, cueBall and offsets, so those fields must be assigned
    // before these two calls.
    startTarget = targetFor(start);
    endTarget = targetFor(end);
  }

  /**
   * Returns the contact point for the given aim point; for hole-center shots it falls back
   * to the cue ball's origin plus the offsets and is shifted by the ball radius.
   */
  public final Point2 targetFor(Point2 point) {
    if (holeCenter) {
      Point2 target = CollisionFinder.contactPoint(cueBall, ball, point.x, point.y);
      // contactPoint can yield null; the cue ball's origin plus offsets is then used instead.
      if (target == null)
        target = new Point2(cueBall.originX + offsets[0], cueBall.originY + offsets[1], 1);
      // This radius shift is undone by offsetFrom, which adds Ball.radius back to the cue-ball
      // point.
      target.x -= Ball.radius;
      target.y -= Ball.radius;
      return target;
    } else {
      // Non-hole-center shots predict from the ball along the vector from the ball to the aim
      // point.
      return PoolUtils.predictPosition(ball,
          new double[] {point.x - ball.x, point.y - ball.y}, 1.0);
    }
  }

  /**
   * With holeCenter, cueball is taken as shifted by -radius, as targetFor returns it.
   */
  public final double[] offsetFrom(Point2 point, Point2 cueball) {
    if (holeCenter) {
      double targetX = cueball.x + Ball.radius;
      double targetY = cueball.y + Ball.radius;
      return new double[] {point.x - targetX, point.y - targetY};
    } else
      return new double[] {point.x - ball.x, point.y - ball.y};
  }

  public final Handicap handicap;
  public final Player rules;
  public final Point2 start, end;
  public final Ball ball;
  public final Ball cueBall;
  public final double[] factors;
  public final double[] offsets;
  public final boolean holeCenter;
  public final double scale;
  public final Point2 startTarget, endTarget;

  public static final int FACTOR_COUNT;
  public static final double[] DEFAULT_FACTORS = {
      1.0,
      .4,
      1.0,
      .10
  };

  public static int MODE_OFF = 0, MODE_ON = 1;

  static {
    // Stays in step with DEFAULT_FACTORS, currently 4 entries.
    FACTOR_COUNT = DEFAULT_FACTORS.length;
  }

}
