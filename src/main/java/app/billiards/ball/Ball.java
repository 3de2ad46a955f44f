/*
 * Models one pool ball: its position, velocity, pocket state and drawing, plus the scoring that
 * follows when it drops. Each tick, updatePhysics either advances the ball by TIME_STEP or, when
 * CollisionFinder reports a blocker, stops the ball at the contact point and calls the blocker's
 * reflect. reflect exchanges velocities through resolveCollision; pockets are then checked and
 * friction applied. Entering a pocket runs planPocketPath, which builds the sink animation and
 * updates the GameView players; draw walks that path and ends the turn for an endsTurn ball. Ghost
 * copies share the original's id and skip shadows and scoring, and resetToOriginal reloads them
 * from the real ball.
 */
package app.billiards.ball;

import R.GameView;
import R.SetCountTextTask;

import app.ads.DisplayUtils;
import app.ads.PausableThread;
import app.ads.PhysicsThreadManager;
import app.ads.PoolUtils;
import app.billiard.PlayerIndicator;
import app.game.controls.BoardView;
import app.game.controls.ShotAnimator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import audio.SoundManager;

import app.format.DoubleFormat;

import java.util.ArrayList;

/**
 * Natural ordering is by squared speed, so sorting Balls puts the slowest first.
 */
public final class Ball extends Collidable implements Comparable {
  /**
   * Fraction of the velocity added to the position per physics tick; computeDecayedSpeed uses it
   * too.
   */
  public static volatile double TIME_STEP = 0.09562499999999999;
  public static volatile double BALL_RADIUS;
  public static volatile double BALL_DIAMETER;
  /**
   * Positions are top-left corners with a common offset, so two balls touch when the squared
   * distance between their positions drops below this value; collisionTime solves for that moment.
   */
  public static volatile double CONTACT_DIST_SQ;
  // Squared radius (BoardView sets it with the diameter; CONTACT_DIST_SQ is the squared diameter).
  public static volatile double RADIUS_SQ;
  // Only feeds SPEED_MULT, which drawDirection reads.
  public static double UNUSED_SCALE;
  public static volatile double TABLE_SCALE;
  public static volatile double SPEED_CAP;
  public static volatile double DRAG_COEFF;
  public static volatile double SHADOW_OFFSET;
  public static volatile double WALL_RESTITUTION;
  public static volatile double SPIN_FACTOR;
  public static volatile double FRICTION_BASE;
  public static volatile double SPIN_LIMIT;
  /**
   * Initial per-ball stop threshold, compared against speedSq, not speed; it must be set before
   * any Ball is constructed.
   */
  public static volatile double STOP_SPEED;
  public static volatile double SPIN_DECAY;
  public static Bitmap SHADOW_BITMAP;
  public static volatile double DRAW_OFFSET_X;
  public static volatile double DRAW_OFFSET_Y;
  public static volatile double DRAW_SCALE_X;
  public static volatile double DRAW_SCALE_Y;
  /**
   * Final path frames over which a pocketed ball fades out; setDifficulty sets 5 or 0, and with 0
   * the fade test in draw is never true, so no division by zero happens.
   */
  public static int HOLE_FRAMES;
  public static double SPEED_MULT;
  public static double ANIM_SPEED;
  /**
   * Reciprocal of FRICTION_BASE, so it is above 1 whenever FRICTION_BASE is below 1;
   * LOG_DECAY_BASE caches its natural log.
   */
  public static double DECAY_BASE;
  public static double LOG_DECAY_BASE;
  /**
   * Shared scratch rectangle that each draw call overwrites before use.
   */
  public static final RectF TMP_RECT = new RectF();
  /**
   * Placeholder ball from the no-argument constructor, with id -1; toString prints it as
   * anyValidBall.
   */
  public static final Ball NULL_BALL = new Ball();
  public final GameView game;
  public final BoardView table;
  public final Bitmap bitmap;
  /**
   * Always posX/posY plus BALL_RADIUS, refreshed by updateCenter.
   */
  public volatile double centerX, centerY;
  /**
   * speedSq is only recomputed in setVelocity, so write velocity through that method to keep the
   * three in step.
   */
  public volatile double velX, velY, speedSq;
  public volatile float shadowX, shadowY;
  /**
   * Any nonzero value forces the impulse branch of resolveCollision for collisions involving this
   * ball.
   */
  public volatile double stuckTime;
  public final int id;
  public final boolean isBlack;
  public final int number;
  public volatile boolean isCueBall = false;
  public volatile boolean pocketed = false;
  public volatile Pocket pocket;
  public volatile boolean settled;
  /**
   * Balls checked by isBlockedAt; comparing it with table.targetKey picks the blocker priority
   * list in updatePhysics.
   */
  public volatile ArrayList ballList;
  public final boolean isGhost;
  /**
   * When this ball's pocket animation finishes, draw ends the turn; in non-eight-ball games it
   * also keeps the pot out of objectBallsPotted.
   */
  public volatile boolean endsTurn = false;
  /**
   * Number of the first ball that touched this one; -1 until setLastHit first records a hitter.
   */
  public volatile int lastHitColor = -1;
  public volatile int pathIndex = 0;
  public volatile boolean animating = false;
  public volatile boolean animationDone = false;
  /**
   * Pocket-animation points, filled once by planPocketPath and consumed one per draw call through
   * pathIndex.
   */
  public final ArrayList path = new ArrayList();
  public volatile Ball lastHitter;
  /**
   * For a real ball original is itself and ghostBefore/ghostAfter are its two ghosts; on a ghost
   * or the placeholder all ghost links point back to that object.
   */
  public final Ball original;
  public final Ball ghostBefore;
  public final Ball ghostAfter;
  /**
   * Top-left corner of the ball's square; draw uses it as the bitmap origin.
   */
  public volatile double posX, posY;
  /**
   * Per-ball stop threshold on speedSq; starts at STOP_SPEED and can only be lowered, in
   * resolveCollision.
   */
  public volatile double stopSpeedSq;
  // The cue ball is in hand: the player may place it (GameView, AiShooter).
  public volatile boolean inHand;
  
  /**
   * x_y holds the top-left position; BALL_RADIUS must already be set because updateCenter reads
   * it. The ghosts are built after position and id are set, since their constructor copies them
   * through resetToOriginal.
   */
  public Ball(final GameView game_object, final Bitmap ball_icon, final double[] x_y,
      final int ball_id, final int number) {
    game = game_object;
    table = game_object.table;
    bitmap = ball_icon;
    posX = x_y[0];
    posY = x_y[1];
    id = ball_id;
    ownerId = ball_id;
    // Only id 8 counts as the black ball, and only in eight-ball.
    isBlack = ball_id == 8 && PoolUtils.isEightBall();
    this.number = number;
    updateCenter();
    stopSpeedSq = STOP_SPEED;
    updateShadowPos();
    ghostBefore = new Ball(this);
    ghostAfter = new Ball(this);
    original = this;
    isGhost = false;
  }
  
  /**
   * Builds the placeholder: every link points to itself and isGhost is true, so shadows and
   * scoring skip it.
   */
  public Ball() {
    game = null;
    table = null;
    bitmap = null;
    id = -1;
    isBlack = false;
    number = -300;
    ghostBefore = ghostAfter = original = this;
    isGhost = true;
  }
  
  /**
   * Builds a ghost of original_ball with the same id, bitmap and number, then copies its live
   * state.
   */
  public Ball(final Ball original_ball) {
    game = original_ball.game;
    table = game.table;
    bitmap = original_ball.bitmap;
    id = original_ball.id;
    ownerId = this.id;
    isBlack = original_ball.isBlack;
    this.number = original_ball.number;
    isGhost = true;
    original = original_ball;
    ghostBefore = ghostAfter = this;
    resetToOriginal();
  }
  
  @Override
  public final void reflect(final Ball otherBall) {
    double originalSpeed;
    if (otherBall.isGhost) {
      originalSpeed = resolveCollision(otherBall);
    } else if (CollisionFinder.breakPending && posX == BoardView.dotPositions[1][0]) {
      // Scripted spread of the other balls, then rescale their speeds to the energy the hit ball lost.
      final ArrayList otherBalls = game.balls;
      final double currentSpeed = otherBall.speedSq;
      originalSpeed = Math.sqrt(currentSpeed);
      resolveCollision(otherBall);
      final double ang = PoolUtils.angleOfVector(posX - otherBall.posX, posY - otherBall.posY);
      final double ftr = 0.06;
      
      // Both bumps equal 2 at their peak and fall toward 0 away from it; leftBump peaks at ang 30,
      // and at ang 42 it is 2 / (0.06 + 1), about 1.89. rightBump is the same curve centred on ang
      // -30.
      final double leftBump = 2.0 / (Math.abs(Math.pow((-30 + ang) / 12.0, 3.0)) * ftr + 1.0);
      final double rightBump = 2.0 / (Math.abs(Math.pow((ang + 30) / 12.0, 3.0)) * ftr + 1.0);
      
      // Starts at index 2, and at most 16 balls are touched.
      final int limit = Math.min(16, otherBalls.size());
      for (int i = 2; i < limit; ++i) {
        final Ball ball = (Ball) otherBalls.get(i);
        final int mapped = CollisionFinder.cushionOrder[i];
        double shotBump = 1.0;
        boolean matched = false;
        
        for (int k = 0; k < 6; ++k) {
          if (CollisionFinder.upperCushionIds[k] == mapped) {
            shotBump = rightBump;
            matched = true;
            break;
          }
        }
        if (!matched) {
          for (int k = 0; k < 6; ++k) {
            if (CollisionFinder.lowerCushionIds[k] == mapped) {
              shotBump = leftBump;
              break;
            }
          }
        }
        
        final double[] chopped = CollisionFinder.cushionPoints[mapped];
        final double treatment = shotBump * (chopped[1] * originalSpeed * .1);
        // Reverses the stored angle by 180 degrees while staying within -180..180; for example 30
        // becomes -150 and -30 becomes 150.
        final double trajectory = chopped[0] + (chopped[0] < 0 ? 180.0 : -180.0);
        ball.setVelocityPolar(treatment, trajectory);
        // A non-null lastHitter means these balls skip the untouched-ball foul in planPocketPath,
        // and setLastHit no longer treats a later contact as their first.
        ball.lastHitter = ball;
      }
      // freeSpeed is the squared speed the mover lost. Every other ball, this one included, is
      // scaled by zf = sqrt(freeSpeed / sumSq), so their squared speeds total freeSpeed; for
      // example lost 100 against a sum of 400 gives zf 0.5.
      final double freeSpeed = currentSpeed - otherBall.speedSq;
      double sumSq = 0;
      
      for (Ball b : (ArrayList<Ball>) otherBalls) {
        if (b != otherBall) {
          sumSq += b.speedSq;
        }
      }
      final double zf = 1.0 / Math.sqrt(sumSq / freeSpeed);
      for (Ball b : (ArrayList<Ball>) otherBalls) {
        if (b != otherBall) {
          b.setVelocity(b.velX * zf, b.velY * zf);
        }
      }
    } else {
      originalSpeed = resolveCollision(otherBall);
    }
    // Sound only plays for real movers, at most one every 100 ms. An originalSpeed of 70 gives
    // volume 0.5, so the request is 0.1 times volumeFraction, capped at 1. Any failure in the
    // sound path is logged rather than thrown.
    if (!otherBall.isGhost) {
      try {
        if (!SoundManager.soundsUnavailable()) {
          final long thisTime = System.currentTimeMillis();
          if (!(thisTime - SoundManager.lastSoundTime < 100.0F)) {
            SoundManager.lastSoundTime = thisTime;
            final float volume = (float) Math.abs(originalSpeed / 140.0);
            SoundManager.enqueueSound(Math.min(SoundManager.volumeFraction * 0.20f * volume, 1.0F), 1);
          }
        }
      } catch (final Throwable t) {
        PoolUtils.logException("BilliardApp", t);
      }
      // Cleared after the first real collision, so the scripted spread happens at most once per
      // setting.
      CollisionFinder.breakPending = false;
    }
  }
  
  @Override
  public final double[] collisionTime(final Ball blocker) {
    // Solves |rel - t*v|^2 = CONTACT_DIST_SQ for t, with v the blocker's velocity and this ball
    // treated as still, passing a = |v|^2, b = -2 rel.v and c = |rel|^2 - CONTACT_DIST_SQ to
    // solveQuadratic.
    final double xRel = posX - blocker.posX, yRel = posY - blocker.posY;
    final double velAB = -2 * ((xRel * blocker.velX) + (yRel * blocker.velY));
    final double distSq = xRel * xRel + yRel * yRel;
    return solveQuadratic(blocker.speedSq, velAB, distSq - CONTACT_DIST_SQ);
  }
  
  @Override
  public final int compareTo(Object arg0) {
    final Ball ball = (Ball) arg0;
    return Double.compare(speedSq, ball.speedSq);
  }
  
  public final double distanceSqTo(double x, double y) {
    // Uses centres, so the pocket test compares the ball's centre with the pocket point.
    return (centerX - x) * (centerX - x) + (centerY - y) * (centerY - y);
  }
  
  // Speed after covering the given offset under the per-step exponential decay.
  public static double computeDecayedSpeed(double dx, double dy, double speed) {
    final double distance = PoolUtils.magnitude(dx, dy);
  
    final double c = (DECAY_BASE - 1);
    // DECAY_BASE raised to log(x + 1) / LOG_DECAY_BASE is just x + 1, so the result is speed +
    // (DECAY_BASE - 1) * distance / TIME_STEP; speed must be nonzero. Example: factor 0.01,
    // distance 10, TIME_STEP 0.1, speed 50 gives x 0.02 and 51.
    final double x = (c * distance) / (TIME_STEP * speed);
    final double time = Math.log(x + 1) / LOG_DECAY_BASE;
    return Math.pow(DECAY_BASE, time) * speed;
  }
  
  public static void setDifficulty(final int dif) {
    // Higher difficulty means a smaller per-tick factor and quicker slowdown: dif 1 gives
    // 0.994^1.75, about 0.9895, and dif 0 about 0.9913. This must run before physics because
    // DECAY_BASE and LOG_DECAY_BASE come from it.
    FRICTION_BASE = Math.pow(0.995 + -0.001 * dif, 1.75);
  
    DECAY_BASE = 1 / FRICTION_BASE;
    LOG_DECAY_BASE = Math.log(DECAY_BASE);
  
    // dif 1 gives 1 and dif 3 gives 4.
    ShotAnimator.tableSpeed = Math.pow(2, dif - 1);
  
    HOLE_FRAMES = dif <= 2 ? 5 : 0;
  }
  
  public final void updatePhysics() {
    // A ball under its stop threshold is zeroed and does nothing else that tick.
    if (pocketed || speedSq == 0) {
      return;
    }
    if (speedSq < stopSpeedSq) {
      setVelocity(0, 0);
      return;
    }
    final ArrayList blockerPriority = ballList.equals(table.targetKey) ? table.selectedHits : table.normalHits;
    final double timeStep = TIME_STEP;
    // Only used when no collision is found within this tick.
    final double newX = posX + timeStep * velX, newY = posY + timeStep * velY;
    final CollisionResult collision = CollisionFinder.findNextCollision(this, timeStep, blockerPriority);
    if (CollisionResult.NONE == collision) {
      moveTo(newX, newY);
    } else {
      final double time = collision.time;
      // collision.time is multiplied by velocity here. The ball stops at
      // the contact point, and then the blocker rewrites this ball's velocity.
      moveTo(posX + time * velX, posY + time * velY);
      collision.blocker.reflect(this);
    }
    // Checked after every move, so a ball can drop right after a collision; the first pocket whose
    // radius contains the centre wins. The early return skips friction, and planPocketPath zeroes
    // the velocity.
    for (Pocket p : (ArrayList<Pocket>) table.pockets) {
      if (distanceSqTo(p.posX, p.posY) <= p.radiusSq) {
        // disabled is kept equal to pocketed here, as in resetToOriginal.
        pocketed = disabled = true;
        pocket = p;
        planPocketPath();
        return;
      }
    }
    // Speed decays geometrically; with FRICTION_BASE 0.9895, 100 ticks leave about 35 percent.
    setVelocity(velX * FRICTION_BASE, velY * FRICTION_BASE);
  }
  
  public final boolean isBlockedAt(final double x, final double y) {
    // True when a ball placed with its top-left at (x, y) would overlap an unpocketed ball in
    // ballList. Balls with this id, ghosts included, are ignored, and an empty list gives false.
    Ball bb = null;
    for (Ball b : (ArrayList<Ball>) ballList) {
      if (id == b.id || b.pocketed) {
        continue;
      }
      if ((x - b.posX)*(x - b.posX) + (y - b.posY)*(y - b.posY) < CONTACT_DIST_SQ) {
        bb = b;
        break;
      }
    }
    return bb != null;
  }
  
  /**
   * Vector from ball's position to this ball's position.
   */
  public final double[] offsetFrom(final Ball ball) {
    return new double[]{posX - ball.posX, posY - ball.posY};
  }
  
  public final void moveTo(final double x, final double y) {
    // Every position change in updatePhysics goes through here, so centre and shadow never lag the
    // position.
    posX = x;
    posY = y;
    updateCenter();
    updateShadowPos();
  }
  
  public final void updateShadowPos() {
    if (isGhost) {
      return;
    }
    // The shadow sits at a fixed offset plus a shift that grows with distance from the table
    // centre; a ball half an innerWidth right of centre gets half of DRAW_SCALE_X added. Ghost
    // shadow fields stay unset.
    final double baseX = (float) (posX - DRAW_OFFSET_X);
    final double baseY = (float) (posY + DRAW_OFFSET_Y);
    final double normalizedX = (posX - BoardView.centerX) / BoardView.innerWidth;
    shadowX = (float) (baseX + (normalizedX * DRAW_SCALE_X));
    final double normalizedY = (posY - BoardView.centerY) / BoardView.innerHeight;
    shadowY = (float) (baseY + (normalizedY * DRAW_SCALE_Y));
  }

    public final void planPocketPath() {
        // The path is built only while empty, but the sound and scoring below run on every call
        // for a real ball; ghosts only get their velocity zeroed.
        if (!isGhost) {
            if (path.isEmpty()) {
                final double speed = Math.sqrt(speedSq);
                int steps;
                if (speed <= 5) {
                    steps = 20;
                } else {
                    // A speed of 50 gives 14 steps and 70 gives 10, before frame-time scaling.
                    steps = (int) (20 * (35d / (speed)));
                    steps = Math.min(steps, 20);
                    steps = Math.max(steps, 10);
                }
                // With an average frame time of 1 ms this is 15 times longer, for example 10
                // becomes 150.
                steps = (int) (15.0 / Math.max(game.frameTimer.average, 1.0) * steps);
                // Subtracting the radius puts the ball's centre on the pocket point at the end.
                final double holeX = pocket.posX - BALL_RADIUS;
                double holeY = pocket.posY - BALL_RADIUS;
                final double horizontalPocketOffset = .1 * BALL_RADIUS;
                if (pocket.pocketId == 1) {
                    holeY -= horizontalPocketOffset;
                } else if (pocket.pocketId == 4) {
                    holeY += horizontalPocketOffset;
                }
                final PointF end = new PointF((float) holeX, (float) holeY);
                final double startX = posX;
                final double startY = posY;
                final double totalX = end.x - startX;
                final double totalY = end.y - startY;
                // Points run from i = 0 to max, so the glide has steps + 2 points, start and end
                // included.
                int max = (steps + 1);
                final double m1x = totalX / max;
                final double m1y = totalY / max;
                for (int i = 0; i <= max; ++i) {
                    path.add(new PointF((float) (startX + i * m1x), (float) (startY + i * m1y)));
                }
                // Hold the ball at the hole for the remaining frames.
                steps = (int) (20 * (15d / (Math.max(game.frameTimer.average, 1))));
                for (int i = 1; i <= steps; ++i) {
                    path.add(end);
                }
                pathIndex = 0;
                animating = true;
            }
            SoundManager.playSound(2);
            game.lastMoveTime = System.currentTimeMillis();
            // A ball pocketed without ever being touched goes straight to registerFoul(true).
            if (lastHitter == null) {
                game.registerFoul(true);
            } else if (PoolUtils.isEightBall()) {
                if (isCueBall) {
                    ++game.currentPlayer.cueBallsPotted;
                    game.currentPlayer.advance();
                } else {
                    ++game.currentPlayer.objectBallsPotted;
                    game.currentPlayer.advance();
                }
                if (isCueBall) {
                    // remaining is -1 only after the black was potted legally (set below), so this
                    // branch is a scratch on that winning shot.
                    if (game.currentPlayer.remaining == -1 && PoolUtils.loseIfScratchOnBlack) {
                        game.currentPlayer.scratchedOnBlack = true;
                        game.currentPlayer.hasWon = false;
                        game.otherPlayer.hasWon = true;
                        game.registerFoul(true);
                    } else {
                        game.registerFoul(true);
                    }
                } else if (isBlack) {
                    if (game.currentPlayer.isFinished()) {
                        if (game.cueBall.pocketed && PoolUtils.loseIfScratchOnBlack) {
                            game.currentPlayer.scratchedOnBlack = true;
                            game.currentPlayer.hasWon = false;
                            game.otherPlayer.hasWon = true;
                            game.registerFoul(true);
                        } else {
                            game.currentPlayer.hasWon = true;
                            game.currentPlayer.remaining = -1;
                            game.currentPlayer.advance();
                            game.keepTurn();
                        }
                    } else if (!game.isBreakShot || PoolUtils.resetBlackOnBreak != 1) {
                        game.currentPlayer.pottedBlackEarly = true;
                        game.otherPlayer.hasWon = true;
                        game.registerFoul(true);
                    } else {
                        game.currentPlayer.pottedBlackEarly = false;
                    }
                } else if (!game.currentPlayer.hasType()) {
                    // On the break, the group is taken only when none of that number remain on the
                    // table or canChooseSuitOnFirstStrike is set. Either way the turn continues.
                    if (!game.isBreakShot || game.table.countPieces(number, false) <= 0 || PoolUtils.canChooseSuitOnFirstStrike) {
                        game.currentPlayer.ballType = number;
                        game.currentPlayer.color = PlayerIndicator.colors[game.currentPlayer.ballType];
                        game.currentPlayer.lastColor = game.currentPlayer.color;
                        game.currentPlayer.isSelected = true;
                        game.currentPlayer.remaining = game.currentPlayer.table.countPieces(game.currentPlayer.ballType, false);
                        game.currentPlayer.advance();
                        if (game.currentPlayer.isFinished()) {
                            game.currentPlayer.ballType = 3;
                            game.currentPlayer.lastColor = Color.BLACK;
                        }
                        // The opponent gets the other of groups 1 and 2, or -1 for any other
                        // number; a player with nothing left switches to type 3 and black.
                        game.otherPlayer.ballType = number == 1 ? 2 : (number == 2 ? 1 : -1);
                        game.otherPlayer.color = PlayerIndicator.colors[game.otherPlayer.ballType];
                        game.otherPlayer.lastColor = game.otherPlayer.color;
                        game.otherPlayer.isSelected = true;
                        game.otherPlayer.remaining = game.otherPlayer.table.countPieces(game.otherPlayer.ballType, false);
                        game.otherPlayer.advance();
                        if (game.otherPlayer.isFinished()) {
                            game.otherPlayer.ballType = 3;
                            game.otherPlayer.lastColor = Color.BLACK;
                        }
                        // Updates the count text on the UI thread; the resource chosen depends on
                        // whether the current player is the computer and on which group was taken.
                        game.activity.runOnUiThread(new SetCountTextTask(game, game.currentPlayer, game.currentPlayer.isComputer ? (number == 1 ? 2131427356 : 2131427357) : (number == 1 ? 2131427446 : 2131427447)));
                    }
                    game.keepTurn();
                } else if (number == game.currentPlayer.ballType) {
                    game.currentPlayer.remaining--;
                    game.currentPlayer.advance();
                    game.keepTurn();
                    if (game.currentPlayer.isFinished()) {
                        game.currentPlayer.ballType = 3;
                        game.currentPlayer.lastColor = Color.BLACK;
                    }
                } else {
                    // Potting the opponent's ball is a foul of the false kind, but it still lowers
                    // the opponent's remaining count.
                    game.registerFoul(false);
                    game.otherPlayer.remaining--;
                    game.otherPlayer.advance();
                    if (game.otherPlayer.isFinished()) {
                        game.otherPlayer.ballType = 3;
                        game.otherPlayer.lastColor = Color.BLACK;
                    }
                }
            } else {
                if (isCueBall) {
                    ++game.currentPlayer.cueBallsPotted;
                    game.currentPlayer.advance();
                    // Potting the cue ball gives ball in hand only when gameRules is 1, and the
                    // turn is kept either way.
                    if (PoolUtils.gameRules == 1) {
                        game.cueBallInHand = true;
                    }
                } else if (!endsTurn) {
                    ++game.currentPlayer.objectBallsPotted;
                    game.currentPlayer.advance();
                }
                game.keepTurn();
            }
            // Runs after every scoring pass of a real ball.
            game.schedulePoll();
        }
        setVelocity(0, 0);
    }
  
  public final double resolveCollision(final Ball otherBall) {
    // The impulse branch swaps the velocity components along the line of centres, then damps both
    // by 0.99. Head-on, with the other ball moving at (10, 0) into this resting one, it stops and
    // this ball leaves at 9.9. At contact, impactSpeed / BALL_DIAMETER is the signed closing
    // speed, -10 here.
    double impactSpeed;
    if (otherBall.stuckTime != 0 || stuckTime != 0 || otherBall.lastHitter != this) {
      final double otherX = otherBall.posX, otherY = otherBall.posY,
              otherVX = otherBall.velX, otherVY = otherBall.velY;
      final double myVX = velX, myVY = velY;
      final double l_fromWhiteToTarget = otherX - posX, t_fromWhiteToTarget = otherY - posY;
      impactSpeed = l_fromWhiteToTarget * (otherVX - myVX) + t_fromWhiteToTarget * (otherVY - myVY);
      final double ratio = impactSpeed / (l_fromWhiteToTarget * l_fromWhiteToTarget + t_fromWhiteToTarget * t_fromWhiteToTarget);
      final double impulseX = ratio * l_fromWhiteToTarget, impulseY = ratio * t_fromWhiteToTarget;
      otherBall.setVelocity((otherVX - impulseX) * 0.99, (otherVY - impulseY) * 0.99);
      setVelocity((myVX + impulseX) * 0.99, (myVY + impulseY) * 0.99);
    } else {
      // Repeated contact with the same ball: mirror the other ball's velocity about the contact line.
      double splitCollisionSpeed = .5 * (centerX + otherBall.centerX),
              collisionPointY = .5 * (centerY + otherBall.centerY);
      final double relX = otherBall.centerX - splitCollisionSpeed, relY = otherBall.centerY - collisionPointY;
      final double velRelX = otherBall.velX, velRelY = otherBall.velY;
      final double dot2 = velRelX * relX + velRelY * relY;
      final double dist2 = relX * relX + relY * relY;
      final double scale = 2 * (dot2) / (dist2);
      impactSpeed = DisplayUtils.cushionRestitution * (velRelX - scale * relX);
      final double vy = DisplayUtils.cushionRestitution * (velRelY - scale * relY);
      otherBall.setVelocity(impactSpeed, vy);
      splitCollisionSpeed = Math.abs(otherBall.velX) + Math.abs(otherBall.velY);
      impactSpeed = splitCollisionSpeed * BALL_DIAMETER;
    }
    
    // An untouched real cue ball lowers this ball's stop threshold to at most half its post-hit
    // speedSq; for example 40 gives 20.
    if (otherBall.isCueBall && otherBall.lastHitter == null && !otherBall.isGhost) {
      double newStopSpeedSq = speedSq * .5;
      if (stopSpeedSq > newStopSpeedSq) {
        stopSpeedSq = newStopSpeedSq;
      }
    }
    // Both directions are recorded, so each ball's lastHitter is the other one.
    setLastHit(otherBall, this);
    setLastHit(this, otherBall);
    
    return impactSpeed / BALL_DIAMETER;
  }
  
  public final void setLastHit(final Ball target, final Ball shooter) {
    // Only the first contact sets lastHitColor and runs the foul check. In eight-ball, a player
    // with a group fouls if the cue ball's first contact differs from it and isSelected is false,
    // and a player without one fouls on a first contact numbered 3. lastHitter is then always the
    // latest hitter.
    if (target.lastHitter == null) {
      target.lastHitter = shooter;
      target.lastHitColor = shooter.number;
      if (target.isCueBall && !target.isGhost) {
        game.currentPlayer.isBlocking = true;
        if (PoolUtils.isEightBall() && (game.currentPlayer.hasType()
            ? game.cueBall.lastHitColor != game.currentPlayer.ballType && !game.currentPlayer.isSelected
            : game.cueBall.lastHitColor == 3)) {
          game.registerFoul(true);
        }
      }
    }
    target.lastHitter = shooter;
  }
  
  public final void resetToOriginal() {
    // Real balls are left alone. A ghost takes the original's position, flags, list and hitter
    // with zero velocity, but its path and animation fields are not reset.
    if (!isGhost) {
      return;
    }
    Ball b = original;
    setVelocity(0, 0);
    posX = b.posX;
    posY = b.posY;
    isCueBall = b.isCueBall;
    ballList = b.ballList;
    updateCenter();
    pocketed = b.pocketed;
    disabled = pocketed;
    lastHitter = b.lastHitter;
  }
  
  public final void updateCenter() {
    centerX = posX + BALL_RADIUS;
    centerY = posY + BALL_RADIUS;
  }
  
  public final String getLabel() {
    // Eight-ball labels come from number first, then the cue, black and unknown cases; other games
    // use the id.
    String label;
    if (PoolUtils.isEightBall()) {
      if (number == 1) {
        label = "red";
      } else {
        if (number == 2) {
          label = "yellow";
        } else if (isCueBall) {
          label = "cueBall";
        } else if (isBlack) {
          label = "black";
        } else {
          label = "unknown";
        }
      }
    } else {
      label = String.valueOf(id);
    }
    return label;
  }
  
  @Override
  public final String toString() {
    if (id == -1) {
      return "anyValidBall";
    }
    String label = "";
    if (isGhost) {
      label += "ghost ";
    }
    if (!PoolUtils.isEightBall() && isCueBall) {
      label += "cueBall ";
    }
    
    label += getLabel();
    
    label += (PoolUtils.isEightBall() ? "" : " pos");
    
    // Velocities are printed truncated to whole numbers.
    label += " [" + DoubleFormat.format(posX) + " " + DoubleFormat.format(posY) + "]";
    label += (speedSq == 0) ? "" : (" v[" + (long) velX + " " + (long) velY + "]");
    label += ((pocketed) ? (" isInHole " + (pocket != null ? ("" + pocket.pocketId) : "null")) : "");
    label += ((lastHitter != null) ? (" lastHit " + (lastHitter.id)) : "");
    label += animating ? " anim" : "";
    return label;
  }
  
  public final void draw(final Canvas c, final Paint p) {
    // Ghosts are drawn as circle outlines using the paint's style, at the last path point once
    // animationDone is set.
    if (isGhost) {
      if (animationDone) {
        final PointF point = (PointF) path.get(path.size() - 1);
        final float x = point.x, y = point.y;
        final float space = (float) (2 * BALL_RADIUS);
        TMP_RECT.set(x, y, x + space, y + space);
        c.drawArc(TMP_RECT, 0, 360, false, p);
      } else {
        final float x = (float) posX, y = (float) posY;
        final float space = (float) (2 * BALL_RADIUS);
        TMP_RECT.set(x, y, x + space, y + space);
        c.drawArc(TMP_RECT, 0, 360, false, p);
      }
    } else {
      if (animationDone) {
        return;
      }
      // One path point per draw call, which is why planPocketPath scales its step counts by frame
      // time.
      if (pocketed && animating && !path.isEmpty()) {
        // Fade out over the last frames of the pocket animation.
        if (pathIndex >= path.size() - HOLE_FRAMES) {
          // Alpha follows the frames left; with a path of 30 and HOLE_FRAMES 5, index 27 gives 153
          // and index 25 gives 255.
          p.setAlpha((int) ((path.size() - pathIndex) * 255.0 / HOLE_FRAMES));
        }
        c.drawBitmap(bitmap, ((PointF) path.get(pathIndex)).x, ((PointF) path.get(pathIndex)).y, p);
        // The paint is shared, so alpha must be restored for later draws.
        p.setAlpha(255);
        ++pathIndex;
        if (pathIndex >= path.size()) {
          animationDone = true;
          animating = false;
          // When an endsTurn ball finishes its pocket animation, the turn ends here. The AI thread
          // is woken through its pause lock only if the workers' table line is hidden.
          if (endsTurn) {
            game.lineVisible = false;
            game.cueBallInHand = false;
            game.turnEndTime = System.currentTimeMillis();
            game.endTurn();
            PhysicsThreadManager physicsThreadManager = game.workers;
            if (!physicsThreadManager.table.lineVisible) {
              PausableThread aiThread = physicsThreadManager.aiThread;
              if (aiThread != null) {
                synchronized (aiThread.pauseLock) {
                  aiThread.paused = false;
                  aiThread.pauseLock.notifyAll();
                }
              }
            }
          }
        }
      } else {
        c.drawBitmap(bitmap, (float) posX, (float) posY, p);
      }
    }
  }
  
  public final void drawDirection(final Canvas canvas, Paint paint) {
    // A pocketed ball points at its pocket. Otherwise the line runs getSpeedFactor long along the
    // velocity, and a speed of 0.1 or less gives a zero-length line.
    double endX, endY;
    if (pocketed) {
      endX = pocket.posX;
      endY = pocket.posY;
    } else {
      final double sqrt = Math.sqrt(speedSq);
      if (Math.abs(sqrt) > .1) {
        final double scale = getSpeedFactor() / sqrt;
        endX = scale * velX;
        endY = scale * velY;
        endX += centerX;
        endY += centerY;
      } else {
        endX = centerX;
        endY = centerY;
      }
    }
    canvas.drawLine((float) centerX, (float) centerY, (float) endX, (float) endY, paint);
  }
  
  public final double getSpeedFactor() {
    // ratio is this ball's share of its own and its last hitter's L1 speed; 3 against 1 gives
    // 0.75. With no hitter it is 1, but canHitBallNow is then false.
    double ratio;
    if (lastHitter == null) {
      ratio = 1;
    } else {
      ratio = Math.abs(velX) + Math.abs(velY);
      final double total = Math.abs(lastHitter.velY) + Math.abs(lastHitter.velX) + ratio;
      ratio = (total <= 0) ? 0 : (ratio / total);
    }
    
    boolean canHitBallNow;
    if (lastHitter == null) {
      canHitBallNow = false;
    } else {
      if (isCueBall) {
        canHitBallNow = game.canMoveBall(lastHitter);
      } else {
        canHitBallNow = game.canMoveBall(this);
      }
    }
    double mult = (canHitBallNow ? BoardView.centerThreat : 1) * ratio * SPEED_MULT + 1.5;
    
    // Result is in radii and never below 1.5. ratio 0.5 with SPEED_MULT 2 and no centerThreat gives
    // 2.5 radii.
    return mult * BALL_RADIUS;
  }
  
  public final void setVelocity(final double x, final double y) {
    velX = x;
    velY = y;
    // speedSq is the only cached value derived here, and the physics and stop tests read it.
    speedSq = velY * velY + velX * velX;
  }
  
  public final void setVelocityPolar(final double speed, final double degrees) {
    // Angles are in degrees from +x; 90 degrees points along +y, which is down on an Android
    // canvas.
    final double radians = Math.toRadians(degrees);
    setVelocity(Math.cos(radians) * speed, Math.sin(radians) * speed);
  }
}
