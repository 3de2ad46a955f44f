/*
 * Drives the computer player's turn on a billiard table: takeShot chooses a shot, turns the cue,
 * fills the power bar, adds an aim error and then starts the turn through the view. With the cue
 * ball in hand it first runs planShot. In eight-ball, when no shot was found, it searches for
 * spots where the cue ball can be placed for a pot and glides the ball there, and bestMove
 * supplies a fallback when nothing else works. Every pause goes through the shared delayer, and
 * checkAbort runs between phases so the turn unwinds once a newer game starts, the thread is
 * interrupted or a non-computer player holds the turn. Static counters and signs here and in
 * ShotSearch, ShotOption and ShotPlanner persist across shots and games.
 */
package app.billiard;

import app.ads.AdManager;
import app.ads.PausableThread;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.billiards.ball.Collidable;
import app.billiards.ball.CollisionFinder;
import app.billiards.ball.CollisionResult;
import app.billiards.ball.LineCushion;
import app.game.controls.BoardView;
import app.game.controls.CueController;
import app.game.controls.ShotAnimator;
import tasks.OwnerTask;
import R.GameView;
import audio.SoundManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the opponent's shots.
 */
public final class AiShooter {

    /**
     * Static, so it counts across all instances and games. It only advances on the break
     * path outside eight-ball.
     */
    public static int shotCounter;
    public final GameView view;
    public final BoardView board;
    public final CueController cue;
    /**
     * The constructor does not set this; it must be assigned before planShot, takeShot or
     * checkAbort runs, since they pause on it, wait on its pauseLock and test whether it is
     * interrupted.
     */
    public PausableThread delayer;
    public final OwnerTask handler;
    public final int gameNumber;
    public final PlayerIndicator player;
    /**
     * Replaced on every takeShot; its shotRange and candidateCount feed the later timing and power
     * steps, so it must stay the planner of the current shot.
     */
    public ShotSearch planner;
    /**
     * Milliseconds spent choosing the shot, subtracted from the following pause so that planning
     * plus waiting lands near a fixed target.
     */
    public long lastPlanMs;
    /**
     * Holds how many shots collectShots returned, not a ball count; planShot adds it as
     * milliseconds to its wait.
     */
    public int ballCount;
    /**
     * Duration of the cue-ball placement search, subtracted from the 1.5 s wait before the ball
     * starts moving.
     */
    public long lastSearchMs;
    public boolean breakShot;
    /**
     * The cue ball in use after any switch to the shot's ball; the placement search and the glide
     * move this object.
     */
    public Ball cueBall;
    public final Object lock = new Object();

    /**
     * Instantiates an AiShooter object and initializes its fields.
     *
     * @param view    the game view
     * @param player  the computer's player
     */
    public AiShooter(GameView view, PlayerIndicator player) {
        this.handler = new OwnerTask(8, this);
        this.player = player;
        this.view = view;
        this.board = view.table;
        this.cue = view.cue;
        // Snapshot of the global game count; checkAbort compares it with the live count to detect
        // that a newer game has started.
        this.gameNumber = GameView.gameCount;
    }

    /**
     * Scores the active balls while the cue ball is in hand and shows the line for the best one.
     */
    public final void planShot() throws InterruptedException {
        long startTime = System.currentTimeMillis();
        ShotSearch planner = new ShotSearch(player, board, cue);
        // Ball.NULL_BALL is passed as the ball argument; every BallScore below is built from this
        // one list, and its size becomes ballCount.
        ArrayList<ShotEvaluation> shots = planner.collectShots(Ball.NULL_BALL);
        this.ballCount = shots.size();
        ArrayList<BallScore> scores = new ArrayList<BallScore>();
        // Only visible balls that GameView reports as active are scored; if none pass,
        // Collections.max below throws NoSuchElementException.
        for (Ball target : (ArrayList<Ball>) player.getVisibleBalls()) {
            if (!GameView.isActive(target)) {
                continue;
            }
            scores.add(new BallScore(target, shots, player));
        }
        Collections.sort(scores, Collections.reverseOrder());
        // The best ball comes from BallScore's natural ordering, so the reverse sort above does
        // not change which ball wins.
        BallScore best = Collections.max(scores);
        Ball target = best.ball;
        long searchTime = System.currentTimeMillis() - startTime;
        // Waits 2000 ms minus the search time plus ballCount, clamped to 0..2000. Example: 12
        // shots and a 300 ms search give 2000 + 12 − 300 = 1712 ms; a search longer than 2012 ms
        // gives no wait.
        long time = Math.min(2000L + this.ballCount - searchTime, 2000L);
        delayer.pauseFor(Math.max(time, 0L));
        view.showLineToPocket(target);
        synchronized (delayer.pauseLock) {  // wait while line is shown
            // Only another thread clearing view.lineVisible and notifying pauseLock ends this
            // wait; the loop rechecks the flag after each wake-up.
            while (view.lineVisible) {
                delayer.pauseLock.wait();
            }
        }
        delayer.pauseFor(1000L);
    }

    /**
     * Throws to unwind the turn: InterruptedException when delayer is interrupted, or
     * IllegalAccessException when GameView.gameCount has moved past gameNumber (the message
     * carries the difference) or when the current player is set and is not the computer. It runs
     * after pauses so a stale or displaced shooter stops before it touches the table.
     */
    public final void checkAbort() throws IllegalAccessException, InterruptedException {
        if (delayer.isInterrupted()) {
            throw new InterruptedException();
        } else if (gameNumber != GameView.gameCount) {
            throw new IllegalAccessException("bslt" + (GameView.gameCount - gameNumber));
        } else if (view.currentPlayer != null && !(view.currentPlayer.isComputer)) {
            throw new IllegalAccessException("iht");
        }
    }

    /**
     * Runs one computer turn in order: the ad wait, ball-in-hand planning, shot choice, cue ball
     * switch, eight-ball placement search, fallback move, cue rotation, power animation, aim
     * error, and finally view.startTurn. It returns early only when the game is over after
     * planShot; abort conditions surface as exceptions from checkAbort.
     */
    public final void takeShot() throws IllegalAccessException, InterruptedException {
        // After a recent ad, wait 1.5 s. With ads disabled, park until another thread clears
        // paused and notifies pauseLock.
        if (AdManager.isShowingRecently()) {
            delayer.pauseFor(1500L);
            if (AdManager.adShowing) {
                // hold until the pause is released
                PausableThread pausable = delayer;
                synchronized (pausable.pauseLock) {
                    pausable.paused = true;
                    while (pausable.paused) {
                        pausable.pauseLock.wait();
                    }
                }
            }
        }
        if (view.cueBallInHand) {
            planShot();
            // The game can be over once planShot returns; in that case no shot is taken.
            if (view.isGameOver()) {
                return;
            }
        }
        long startTime = System.currentTimeMillis();
        // A break is possible only when PoolUtils.firstMove is 1 or 2 and CollisionFinder still
        // has a break pending.
        boolean isBreak = (PoolUtils.firstMove == 1
                    || PoolUtils.firstMove == 2) && CollisionFinder.breakPending;
        // Kept in a field so that the later cue-turn and power steps use the shorter break
        // timings.
        breakShot = isBreak;
        // Builds a fresh planner for each shot, carrying the ball-pick setting and the break flag.
        planner = new ShotSearch(player, board, cue, view.ballPickEnabled, isBreak);
        ShotEvaluation shot;
        // The && short-circuits, so shotCounter advances only outside eight-ball.
        // In that case two of every three shots are random and every third is planned.
        if ((isBreak && (PoolUtils.isEightBall() || ++shotCounter % 3 > 0))) {
            // random shot near angle zero at high speed, alternating side
            double sign = ShotSearch.spinSign *= -1;
            // Math.random() lies in [0, 1), so the angle's magnitude stays under 1.5 times the
            // magnitude of spinSign.
            double angle = Math.random() * sign * 1.5;
            // Speed is 80 to 100 percent of shotRange; a random value of 0.5 gives 0.9 ×
            // shotRange.
            double speed = (Math.random() * 0.2 + 0.8) * planner.shotRange;
            shot = new ShotEvaluation(angle, speed);
        } else {
            // This may return null; the switch below is then skipped, and later steps either
            // search for a placement or fall back to bestMove.
            shot = planner.bestShot(Ball.NULL_BALL);
        }
        lastPlanMs = System.currentTimeMillis() - startTime;
        // Shorter pause on the break; checkAbort then confirms that the turn is still valid before
        // the cue is changed.
        delayer.pauseFor(isBreak ? 50L : 100L);
        checkAbort();
        if (shot != null) {
            // switch the cue to the shot's ball if it differs
            Ball cueBall = cue.cueBall;
            Ball ball = shot.cueBall;
            // A null ball on the shot keeps the current cue ball.
            if (ball != null && !cueBall.equals(ball)) {
                cue.setCueBall(ball);
            }
        }
        // Read after setCueBall, which may have switched cue.cueBall.
        cueBall = cue.cueBall;
        // Marks the cue as aiming and asks for a redraw so the view shows the cue before it starts
        // turning.
        cue.aiming = true;
        cue.needsRedraw = true;
        view.postInvalidate();
        int planMs = breakShot ? 400 : 900;
        // Tops planning time up to planMs, capped at 900 ms. On the break, 30 candidates and 100
        // ms of planning give 330 ms.
        long time = Math.min(planMs + planner.candidateCount - lastPlanMs, 900L);
        // Planning that ran longer than the target makes the value negative, which becomes no
        // wait.
        delayer.pauseFor(Math.max(time, 0));
        checkAbort();
        // Runs only in eight-ball with no shot found and the cue ball in hand; it fills
        // planner.pendingShots with candidate placements and turns the best one into a shot.
        if (shot == null && PoolUtils.isEightBall() && cueBall.inHand) {
            // search for a spot to place the cue ball from which a ball can be potted
            boolean blocked = true;
            long searchStart = System.currentTimeMillis();
            Ball moving = planner.cue.cueBall;
            planner.placedCueBall = moving;
            double refAngle = planner.cue.angle;
            // ShotOption scores read these statics, favouring cue angles near refAngle and
            // destinations near refX, refY; here they hold the cue ball's current spot and the cue
            // angle.
            ShotOption.refX = moving.posX;
            ShotOption.refY = moving.posY;
            ShotOption.refAngle = refAngle;
            // The ball is disabled for the search and re-enabled on the interrupt path and after
            // the loop; it is also passed to isEmptyAt and isValidDrop as the ball being placed.
            planner.placedCueBall.disabled = true;
            ArrayList<Ball> balls = planner.player.getVisibleBalls();
            // With a restricted area, only balls whose x plus one diameter passes leftZoneRight
            // and that fit within the board edges are targeted.
            if (planner.restrictedArea) {
                ArrayList<Ball> inZone = new ArrayList<Ball>();
                for (Ball candidate : balls) {
                    double x = candidate.posX;
                    double y = candidate.posY;
                    if (x + Ball.BALL_DIAMETER > BoardView.leftZoneRight && x + Ball.BALL_DIAMETER <= BoardView.boardRight
                            && y >= BoardView.boardTop && y + Ball.BALL_DIAMETER <= BoardView.boardBottom) {
                        inZone.add(candidate);
                    }
                }
                balls = inZone;
            }
            for (Ball target : balls) {
                // The cue ball being placed is in the visible list too, and it must not become its
                // own target.
                if (target.equals(planner.placedCueBall)) {
                    continue;
                }
                for (AimTarget hole : BoardView.hitAreas) {
                    double[] toHole = hole.relativeTo(target);
                    double absX = Math.abs(toHole[0]);
                    // Holes with a zero vector or a blocked line are skipped and leave blocked
                    // true. Otherwise the spot predictPosition gives with factor 1.002 must be
                    // empty, ignoring the placed cue ball. In these Intervals, min is x and max is
                    // y.
                    if (Math.abs(toHole[1]) + absX != 0.0 && !planner.isBlocked(target, toHole)) {
                        Interval contact = PoolUtils.predictPosition(target, toHole, 1.002);
                        blocked = !BoardView.isEmptyAt(contact.min, contact.max, planner.placedCueBall);
                    }
                    if (!blocked) {
                        // The ghost spot uses factor 0.999 rather than the 1.002 of the clearance
                        // check.
                        Interval ghost = PoolUtils.predictPosition(target, toHole, 0.999);
                        // Each grid offset turns the line from the placed cue ball to the ghost,
                        // giving one approach direction per offset.
                        for (double offset : ShotSearch.gridValues) {
                            double[] toGhost = ghost.offsetFrom(planner.placedCueBall);
                            double ghostDirection = PoolUtils.angleOfVector(toGhost[0], toGhost[1]);
                            double turn = PoolUtils.normalizeAngle(offset);
                            double approach = PoolUtils.normalizeAngle(ghostDirection + turn);
                            double holeDirection = PoolUtils.angleOfVector(toHole[0], toHole[1]);
                            double cut = PoolUtils.angleDifference(approach, holeDirection);
                            Interval aim = null;
                            // An approach that cuts under 89.99 degrees from the hole line is
                            // kept; otherwise the offset is applied to the hole direction and the
                            // cut becomes |turn|. Example: a ghost direction of 30 and an offset
                            // of 10 give an approach of 40. aim stores the cut in min and the
                            // approach in max.
                            if (cut < 89.99) {
                                aim = new Interval(cut, approach, 0);
                            } else if (Math.abs(turn) < 89.99) {
                                approach = PoolUtils.normalizeAngle(holeDirection + turn);
                                cut = Math.abs(turn);
                                aim = new Interval(cut, approach, 0);
                            }
                            if (aim != null) {
                                double approachAngle = aim.max;
                                double cutAngle = aim.min;
                                double radians = Math.toRadians(approachAngle);
                                double cos = Math.cos(radians);
                                double sin = Math.sin(radians);
                                // A ray 1000 ball diameters long, pointing from the ghost opposite
                                // the approach direction, back along the cue ball's path.
                                double reach = Ball.BALL_DIAMETER * 1000.0;
                                double negCos = -cos;
                                double dx = negCos * reach;
                                double dy = -sin * reach;
                                // The target's ghostBefore ball is reset and put on the ghost spot
                                // to serve as the ray's origin.
                                Ball probe = target.ghostBefore;
                                probe.resetToOriginal();
                                probe.moveTo(ghost.min, ghost.max);
                                // pickTarget gives the free fraction of the ray; the factor 0.999
                                // keeps the end just short of the obstacle.
                                double fraction = planner.tableModel.pickTarget(dx, dy, probe).time * 0.999;
                                double freeX = dx * fraction;
                                double freeY = dy * fraction;
                                WeightedInterval end;
                                // A free stretch shorter than twice the minimum distance gets
                                // weight 0 and is unusable. Otherwise the end is shifted by
                                // backOffset along the approach and weighted by its free length in
                                // diameters minus 0.3: a fraction of 0.006 gives 6 diameters and
                                // weight 5.7.
                                if (freeY * freeY + freeX * freeX < ShotSearch.minDistSquared * 4.0) {
                                    end = new WeightedInterval(ghost, 0.0);
                                } else {
                                    double endX = ShotSearch.backOffset * cos + (probe.posX + freeX);
                                    double endY = ShotSearch.backOffset * sin + (probe.posY + freeY);
                                    end = new WeightedInterval(new Interval(endX, endY, 1), fraction * 1000.0 - 0.3);
                                }
                                boolean unusable;
                                if (end.weight <= 0.0) {
                                    unusable = true;
                                } else {
                                    unusable = !BoardView.isValidDrop(planner.placedCueBall, end.interval,
                                            planner.restrictedArea);
                                }
                                if (!unusable) {
                                    Interval far = end.interval;
                                    // The far end of the free stretch is offered as a placement
                                    // whenever it is a valid drop.
                                    planner.addShot(target, ghost, hole, toHole, far, cutAngle, approachAngle);
                                    double farX = far.min;
                                    double farY = far.max;
                                    double ghostX = ghost.min;
                                    double ghostY = ghost.max;
                                    double ballX = planner.placedCueBall.posX;
                                    double ballY = planner.placedCueBall.posY;
                                    double relX = farX - ballX;
                                    double relY = farY - ballY;
                                    // along and across split far minus the ball's spot into the
                                    // backward direction and its normal; nearX and nearY are the
                                    // foot of the perpendicular from the ball onto the approach
                                    // line.
                                    double along = negCos * relX - sin * relY;
                                    double across = relX * sin - relY * cos;
                                    double nearX = across * sin + ballX;
                                    double nearY = ballY - across * cos;
                                    // These ratios give how far the foot lies from far toward
                                    // ghost; a foot 4 diameters along a 10-diameter stretch gives
                                    // 0.4. If ghost and far share an x or y, the division yields
                                    // NaN or an infinity, which fails the range test.
                                    double ratioX = along * cos / (ghostX - farX);
                                    double ratioY = along * sin / (ghostY - farY);
                                    // closest spot on the approach line to the ball's current position
                                    Interval nearest;
                                    if (ratioX > 0.01 && ratioX < 0.99 && ratioY > 0.01 && ratioY < 0.99) {
                                        nearest = new Interval(nearX, nearY, 1);
                                    } else {
                                        nearest = null;
                                    }
                                    if (nearest != null) {
                                        double[] shift = {nearest.min - ghost.min, nearest.max - ghost.max};
                                        double shiftX = shift[0];
                                        double shiftY = shift[1];
                                        // The foot is added only when it is farther than the
                                        // minimum distance from the ghost and is a valid drop.
                                        if (shiftY * shiftY + shiftX * shiftX > ShotSearch.minDistSquared
                                                && BoardView.isValidDrop(planner.placedCueBall, nearest,
                                                planner.restrictedArea)) {
                                            planner.addShot(target, ghost, hole, toHole, nearest, cutAngle,
                                                    approachAngle);
                                        }
                                    }
                                    // Offers spots every 2 diameters back from the ghost and stops
                                    // at the first invalid one. Example: weight 7.7 tries 5.7, 3.7
                                    // and 1.7 diameters; weight 2.2 tries none.
                                    for (double steps = end.weight - 2.0; steps > 0.3; steps -= 2.0) {
                                        double back = Ball.BALL_DIAMETER * steps;
                                        Interval spot = new Interval();
                                        spot.min = ghost.min - cos * back;
                                        spot.max = ghost.max - back * sin;
                                        if (!BoardView.isValidDrop(planner.placedCueBall, spot,
                                                planner.restrictedArea)) {
                                            break;
                                        }
                                        planner.addShot(target, ghost, hole, toHole, spot, cutAngle,
                                                approachAngle);
                                    }
                                }
                            }
                        }
                    }
                    // Reset so a free result for this hole cannot carry over to the next hole,
                    // whose clearance test may be skipped.
                    blocked = true;
                }
                // Checked once per target; the placed cue ball is re-enabled before the exception
                // unwinds.
                if (planner.thread.isInterrupted()) {
                    planner.cue.cueBall.disabled = false;
                    throw new InterruptedException();
                }
                boolean timeUp;
                // timedOut stays set on the planner; after the limit passes, the search still
                // continues until at least one candidate exists.
                if (!planner.timedOut) {
                    if (System.currentTimeMillis() - planner.startTime <= planner.timeLimit) {
                        timeUp = false;
                    } else {
                        planner.timedOut = true;
                        timeUp = true;
                    }
                } else {
                    timeUp = true;
                }
                if (timeUp && !planner.pendingShots.isEmpty()) {
                    break;
                }
                blocked = true;
            }
            planner.placedCueBall.disabled = false;
            ShotOption best;
            if (!planner.pendingShots.isEmpty()) {
                // The highest score wins through ShotOption.compareTo.
                best = (ShotOption) Collections.max(planner.pendingShots);
            } else {
                best = null;
            }
            lastSearchMs = System.currentTimeMillis() - searchStart;
            if (best == null) {
                shot = null;
            } else {
                Interval destination = best.target;
                checkAbort();
                // Pads the search to at least 1.5 s before the ball moves; a 400 ms search waits
                // 1100 ms.
                long wait = Math.max(1500L - lastSearchMs, 0L);
                delayer.pauseFor(wait);
                // move the cue ball to its new spot
                double x = cueBall.posX;
                double y = cueBall.posY;
                double dx = destination.min - x;
                double dy = destination.max - y;
                // Moves in steps of 0.09 diameters, one per 16 ms pause, with at least one step; 9
                // diameters give 100 steps, about 1.6 s. The loop runs ceil(stepCount) times and
                // can overshoot, so the last moveTo snaps the ball to the exact destination.
                double stepCount = Math.max(PoolUtils.magnitude(dx, dy) / (Ball.BALL_DIAMETER * 0.09), 1.0);
                double stepX = dx / stepCount;
                double stepY = dy / stepCount;
                for (int i = 0; i < stepCount; i++) {
                    x += stepX;
                    y += stepY;
                    cueBall.moveTo(x, y);
                    cue.needsRedraw = true;
                    delayer.pauseFor(16L);
                }
                cueBall.moveTo(destination.min, destination.max);
                cue.needsRedraw = true;
                // The new ShotEvaluation carries the hole, so the aim error below applies to it.
                double speed = planner.requiredSpeed(best.ballDir, best.cueDir, best.cutAngle);
                shot = new ShotEvaluation(best.angle, speed, best.cutAngle, cueBall, best.ball, best.hole, false,
                        best.ballDir, best.cueDir);
            }
        }
        // Reached when no shot was planned and, in eight-ball with the ball in hand, no placement
        // was found.
        if (shot==null) {
            shot = bestMove(planner);
        }
        double cueAngle = shot.angle;
        double angle = cue.angle;
        double dA = PoolUtils.normalizeAngle(cueAngle - angle);
        double dir = Math.signum(dA);
        // dA / 0.3 × dir equals |dA| / 0.3, so frames = (|dA| / 0.3 + 625) / 11: a 30° turn takes
        // 66 frames, and no turn still takes 57. The cosine easing runs from the current angle
        // toward angle + dA.
        double steps = (dA / 0.3 * dir * 1.0 + 625.0) / 11.0;          // controls speed of animation
        for (int i = 0; i < steps; i++) {
            double factor = Math.PI * i / steps;
            cueAngle = angle + dA / 2.0 + (-dA / 2.0) * Math.cos(factor);
            cue.setAngle(cueAngle);
            delayer.pauseFor(16L); // draw frames
        }
        // The last eased frame stops short of the target, so the exact angle is set here.
        cue.setAngle(cueAngle = shot.angle);
        // pause longer after larger turns of the cue
        dA = Math.abs(dA);
        // A 10° turn waits 400 ms and a 60° turn 550 ms; the 700 ms cap is reached at 180°.
        long delay = dA < 20 ? 300L + (long) (dA * 10) : 500L + (long) ((dA - 20L) * 1.25);
        delay = Math.min(delay, 700L);
        delayer.pauseFor(delay);
        SoundManager.playSound(4);
        double shotRange = planner.shotRange;
        // Speed is clamped to [nearRange, shotRange] and turned into a fraction of shotRange for
        // the power bar.
        double speed = Math.max(Math.min(shot.speed, shotRange), ShotSearch.nearRange);
        float power = (float) (speed / planner.shotRange);
        // animate power control from current position to new position...
        float current = view.powerControl.fillWidth / view.powerControl.barHeight;
        double diff = power - current;
        float amount = (float) (0.01 * Math.signum(diff));
        // Steps of 0.01 toward the target, about 35 for a change of 0.35. A zero change gives 0/0,
        // which casts to 0 steps. The final setPower removes any rounding remainder.
        int numberOfSteps = (int) (diff / amount);
        for (int i = 0; i < numberOfSteps; i++) {
            current += amount;
            view.powerControl.setPower(current);
            delayer.pauseFor(breakShot ? 11L : 16L); // draw frames
        }
        view.powerControl.setPower(power);
        // Outside the break, a change of 0.1 waits 400 ms and a change of 0.6 waits 600 ms,
        // capped at 700.
        delay = breakShot ? 400 : Math.min(700L, (long) (Math.abs(diff) < 0.2 ? 300 + Math.abs(diff) * 1000 : 500 + (Math.abs(diff) - 0.2) * 250));
        delayer.pauseFor(delay);
        // The clamped speed, not shot.speed, is the force handed to the animator.
        ShotAnimator.ballForce = speed;
        // opponent now determines exact aim position...
        double ballError = 0;
        // Only shots aimed at a hole get an error; a shot whose hole is AimTarget.NONE strikes
        // exactly at shot.angle.
        if (!shot.hole.equals(AimTarget.NONE)) {
            ShotPlanner assist = new ShotPlanner(player, shot);
            Interval start0 = assist.start;
            Interval startTarget = assist.startTarget;
            double[] v01 = assist.offsetFrom(start0, startTarget);
            Interval end0 = assist.end;
            Interval endTarget = assist.endTarget;
            double[] v02 = assist.offsetFrom(end0, endTarget);
            double ang01 = PoolUtils.angleOfVector(v01[0], v01[1]);
            double[] v12 = assist.factors;
            double ang02 = PoolUtils.angleOfVector(v02[0], v02[1]);
            double ang12 = PoolUtils.angleOfVector(v12[0], v12[1]);
            // Chooses the start or the end target by comparing their angles with the factors
            // vector; vAngle is then the angle from the cue ball to that target, relative to the
            // shot angle.
            Interval refVtr = PoolUtils.angleDifference(ang01, PoolUtils.angleOfVectorArray(v12)) > PoolUtils.angleDifference(ang02, ang12) ? startTarget : endTarget;
            double[] vector = refVtr.offsetFrom(assist.cueBall);
            double vAngle = PoolUtils.normalizeAngle(PoolUtils.angleOfVector(vector[0], vector[1]) - assist.shotAngle);
            // The error scales with (1 − handicap)² × 4: a handicap of 0.5 gives exactly vAngle,
            // and 1 gives zero before the floor clamp.
            double vAngle1 = Math.pow(1 - assist.handicap.compute(), 2) * 4 * vAngle;
            // errorSign is static and flips every shot, so errors alternate side. The random factor
            // scales the error by 1 to 2.
            ShotPlanner.errorSign *= -1;
            double factorPrev = vAngle1 * ((Math.random() + 1) * ShotPlanner.errorSign);
            double factor = Math.abs(factorPrev);
            double sign = Math.signum(factorPrev);
            Interval range = assist.profile.errRange;
            // The lower bound cycles through DEFAULT_FACTORS via a static counter. The magnitude
            // is clamped to [lower, range.max] before the sign is restored.
            double errRange = range.min * ShotPlanner.DEFAULT_FACTORS[ShotPlanner.errorFloorIndex++ % ShotPlanner.FACTOR_COUNT];
            factor = factor < errRange ? errRange : (factor > range.max ? range.max : factor);
            ballError = factor * sign;
        }
        // The cue stays set to shot.angle while the strike uses that angle plus the error.
        ShotAnimator.strikeAngle = shot.angle + ballError;
        // A last abort check before the turn is handed to the view.
        checkAbort();
        view.startTurn();
    }

    /**
     * Picks a fallback shot when no other shot was found: a ball in clear line of the cue ball,
     * else the direction with the longest free path to a cushion.
     */
    private ShotEvaluation bestMove(ShotSearch planner) {
        // First pass: the first visible ball, in list order, whose ray from the cue ball first
        // meets an active ball gets a direct shot, even when that ball is not the target. Speed
        // comes from computeDecayedSpeed for farRange. Rays whose first contact is not a ball are
        // skipped.
        ShotEvaluation safeMove = null;
        ArrayList<Ball> active = planner.player.getVisibleBalls();
        Ball cueBall = planner.cue.cueBall;
        for (Ball target : active) {
            if (target.equals(cueBall)) {
                continue;
            }
            double[] vt = target.offsetFrom(cueBall);
            Collidable cObj = planner.tableModel.pickTarget(vt[0], vt[1], cueBall).blocker;
            if (!(cObj instanceof Ball)) {
                continue;
            }
            Ball blocker = (Ball) cObj;
            if (blocker == null || active.contains(blocker)) {
                double aim = PoolUtils.angleOfVector(vt[0], vt[1]);
                double speed = Ball.computeDecayedSpeed(target.posX - cueBall.posX,
                        target.posY - cueBall.posY, ShotSearch.farRange);
                safeMove = new ShotEvaluation(aim, speed, target);
                break;
            }
        }
        if (safeMove == null) {
            BoardView tableState = planner.tableModel;
            // Second pass: 180 rays 2° apart, each 40000 long. The first ray whose first contact
            // is an active ball aims at that ball; rays ending on a non-pocket cushion record
            // their free time.
            HashMap<Double, Double> distances = new HashMap<Double, Double>();
            for (double d = 0.0; d < 360.0; d += 2.0) {
                double r = Math.toRadians(d);
                double[] v = new double[]{40000.0 * Math.cos(r), 40000.0 * Math.sin(r)};
                CollisionResult cResult = tableState.pickTarget(v[0], v[1], cueBall);
                Collidable cObj = cResult.blocker;
                if (cObj instanceof Ball) {
                    Ball blocker = (Ball) cObj;
                    if (!active.contains(blocker)) {
                        continue;
                    }
                    double[] vt = new double[]{blocker.posX - cueBall.posX,
                            blocker.posY - cueBall.posY};
                    double speed = Ball.computeDecayedSpeed(vt[0], vt[1], ShotSearch.farRange);
                    safeMove = new ShotEvaluation(d, speed, blocker);
                    break;
                }
                if (!(cObj instanceof LineCushion && !((LineCushion) cObj).pocket)) {
                    continue;
                }
                distances.put(d, cResult.time);
            }
            if (safeMove != null) return safeMove;
            if (distances.size() >= 1) {
                Map.Entry<Double, Double> bestPick = null;
                // Picks the largest recorded time, the longest free path; on a tie, whichever
                // entry the HashMap iteration reaches first wins.
                for (Map.Entry<Double, Double> e : distances.entrySet()) {
                    if (bestPick == null || e.getValue().compareTo(bestPick.getValue()) > 0) {
                        bestPick = e;
                    }
                }
                double target = bestPick.getKey();
                double speed = ShotSearch.farRange;
                safeMove = new ShotEvaluation(target, speed);
            }
            // With no ball and no non-pocket cushion found, shoots at angle 0 with farRange.
            if (safeMove == null) {
                safeMove = new ShotEvaluation(0.0, ShotSearch.farRange);
            }
        }
        return safeMove;
    }

    /**
     * Returns a readable representation of this AiShooter for logging and debugging purposes.
     * @return the game number
     */
    @Override
    public final String toString() {
        return "gameNr " + gameNumber;
    }
}
