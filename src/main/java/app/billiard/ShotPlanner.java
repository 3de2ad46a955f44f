package app.billiard;

import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.billiards.ball.CollisionFinder;

/** Converts the selected suggestion into cue-ball contact targets. */
public final class ShotPlanner {

  public ShotPlanner(PlayerIndicator player, ShotEvaluation selected) {
    this.handicap = player.handicap;
    this.profile = handicap.profile;
    Interval start = selected.hole.start;
    this.start = start;
    Interval end = selected.hole.end;
    this.end = end;
    ball = selected.validBall;
    cueBall = selected.cueBall;
    factors = selected.ballPosition;
    offsets = selected.impulse;
    // cbPocket marks shots that pot the cue ball: their targets come from the cue ball's
    // tangent path off the ball.
    cbPocket = selected.cbPocket;
    shotAngle = selected.angle;
    // targetFor reads cbPocket, ball, cueBall and offsets, so those fields must be assigned
    // before these two calls.
    startTarget = targetFor(start);
    endTarget = targetFor(end);
  }

  /**
   * Returns the contact point for the given aim point; for hole-center shots it falls back
   * to the cue ball's origin plus the offsets and is shifted by the ball radius.
   */
  public final Interval targetFor(Interval point) {
    if (cbPocket) {
      Interval target = CollisionFinder.intersectTrajectory(cueBall, ball, point.min, point.max);
      // intersectTrajectory can yield null; the cue ball's centre plus offsets is then used.
      if (target == null)
        target = new Interval(cueBall.centerX + offsets[0], cueBall.centerY + offsets[1], 1);
      // This radius shift is undone by offsetFrom, which adds Ball.BALL_RADIUS back to the
      // cue-ball point.
      target.min -= Ball.BALL_RADIUS;
      target.max -= Ball.BALL_RADIUS;
      return target;
    } else {
      // Non-hole-center shots predict from the ball along the vector from the ball to the aim
      // point.
      return PoolUtils.predictPosition(ball,
          new double[] {point.min - ball.centerX, point.max - ball.centerY}, 1.0);
    }
  }

  /**
   * With cbPocket, cueball is taken as shifted by -radius, as targetFor returns it.
   */
  public final double[] offsetFrom(Interval point, Interval cueball) {
    if (cbPocket) {
      double targetX = cueball.min + Ball.BALL_RADIUS;
      double targetY = cueball.max + Ball.BALL_RADIUS;
      return new double[] {point.min - targetX, point.max - targetY};
    } else
      return new double[] {point.min - ball.centerX, point.max - ball.centerY};
  }

  public final Handicap handicap;
  public final AiProfile profile;
  public final Interval start, end;
  public final Ball ball;
  public final Ball cueBall;
  public final double[] factors;
  public final double[] offsets;
  public final boolean cbPocket;
  public final double shotAngle;
  public final Interval startTarget, endTarget;

  public static final int FACTOR_COUNT;
  public static final double[] DEFAULT_FACTORS = {
      1.0,
      .4,
      1.0,
      .10
  };

  public static int errorFloorIndex = 0, errorSign = 1;

  static {
    // Stays in step with DEFAULT_FACTORS, currently 4 entries.
    FACTOR_COUNT = DEFAULT_FACTORS.length;
  }

}
