package app.game.controls;

import com.soltenix.android.poolbilliard.utils.App;

import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.billiard.PlayerIndicator;
import app.billiard.PotAnalysisThread;
import app.billiard.SimulationThread;
import app.billiards.ball.Ball;
import app.billiards.ball.CollisionFinder;
import audio.SoundManager;
import R.GameView;

/**
 * Animates the cue stroke and applies the resulting shot to the cue ball.
 */
public final class ShotAnimator {

    /**
     * Offsets added to the strike direction of the first break shots when
     * {@link App#randomOffsetsEnabled} is set. Each one is combined with
     * random noise in the range [0, 0.05) and an alternating sign.
     */
    public static final double[] randomOffsets = {
            0.02, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45,
            0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85
    };

    public static final int    randomOffsetCount = randomOffsets.length;

    /**
     * Counts the break shots that used an entry of {@link #randomOffsets}.
     */
    public static int randomShotCount = 0;

    /**
     * Alternates between -1 and 1 so the offsets go to either side in turn.
     */
    public static int randomSign = 1;

    public final CueController    cue;
    public final Ball cueBall;
    public final GameView gameView;

    /**
     * The thread that runs the stroke animation.
     */
    public final SimulationThread animator;

    public final PlayerIndicator player;

    /**
     * Worker whose result replaces the strike direction when it finishes
     * within 50 ms after the stroke.
     */
    public final PotAnalysisThread angleFinder;

    public final boolean isHuman;

    /**
     * Shot parameters applied by {@link #runShot()}.
     */
    public static volatile double strikeAngle;
    public static volatile double tableSpeed;
    public static volatile double ballForce;

    public ShotAnimator(SimulationThread thread, GameView view) {
        animator = thread;
        angleFinder = view.workers.worker;
        gameView = view;
        cue = gameView.cue;
        cueBall = cue.cueBall;
        player = gameView.currentPlayer;
        boolean isComputer = player.isComputer;
        isHuman = !isComputer;
        animator.setName("B".concat(!isComputer ? "H" : "C"));
    }

    /*
     *  This method controls the strike movement by the thread.
     */
    public final void runShot() throws InterruptedException {
        // The stroke starts at the power value's pull-back (spacing18 per unit, as in
        // PowerMeter.setPower), goes back to spacing50 at spacing3 per frame, then forward at
        // spacing9 per frame.
        double scale = Math.max(PowerMeter.powerFraction, CueController.minPower)
                * CueController.powerScale;
        cue.position = DisplayUtils.spacing18 * scale;
        cue.limit = DisplayUtils.spacing50 * scale;
        cue.speed = DisplayUtils.spacing9 * scale;
        cue.velocity = DisplayUtils.spacing3 * scale;

        while (true) {
            if (cue.position >= cue.limit || PoolUtils.fullscreen)
                cue.velocity = -cue.speed;

            double nextPosition = cue.position + cue.velocity;
            if(nextPosition >= 0.0D) {
                cue.position = nextPosition;
                long oldTime = System.currentTimeMillis();
                animator.awaitDraw();
                oldTime = 20L - (System.currentTimeMillis() - oldTime);
                if(oldTime > 0L)
                    Thread.sleep(oldTime);
                continue;
            }

            cue.position = 0.0D;
            Thread.sleep(40L);

            if (isHuman) {
                double angle = cue.angle;

                if (angleFinder != null)   {
                    /* waits up to 50 ms for the worker's result */
                    long startTime = System.currentTimeMillis();
                    while (true) {
                        if (angleFinder.finished || !angleFinder.isAlive()) {
                            angle = angleFinder.result;
                            break;
                        }
                        if (System.currentTimeMillis() - startTime > 50L)
                            break;
                        animator.pauseFor(20L);
                    }
                } else
                if (angle == 0.0 && !player.isComputer) {
                    if (player.shotCount == 0 && cueBall.posX == BoardView.dotPositions[0][0] &&
                            cueBall.posY == BoardView.dotPositions[0][1]) {
                        int offsetIndex;
                        /*  if random offset enabled and didn't reached limit of offsets */
                        if (App.randomOffsetsEnabled && (offsetIndex = randomShotCount) <= 5) {
                            randomShotCount = offsetIndex + 1;
                            offsetIndex %= randomOffsetCount;
                            double offset = randomOffsets[offsetIndex];
                            angle += (Math.random() * 0.05 + offset) * (randomSign *= -1);
                        } else {
                            double dv = PoolUtils.fullscreen ? 1.0 : 1.5;
                            angle += (Math.random() - .5) * dv;
                        }
                    }
                }
                strikeAngle = angle;

                double force = tableSpeed * 400.0 * Ball.SHADOW_OFFSET;
                ballForce = Math.pow(PowerMeter.powerFraction, 1.12) * force *
                        (CollisionFinder.breakPending && tableSpeed < 2.0 && PoolUtils.fullscreen ? 1.2 : 1.0);
            }

            /* Process shot */
            cueBall.setVelocityPolar(ballForce, strikeAngle);
            final double force = ballForce;

            /*  update info for next player */
            if (gameView.currentPlayer != null) {
                gameView.currentPlayer.shotCount++;
                gameView.currentPlayer.hitCount++;
            }

            gameView.isBreakShot = CollisionFinder.breakPending;

            try {
                if (!SoundManager.soundsUnavailable()) {
                    /* volume grows with the shot force */
                    float vol = (float) Math.abs(force / 140.0);
                    vol = Math.min(SoundManager.volumeFraction * 0.8f * vol, 1f);
                    SoundManager.enqueueSound(vol, 0);
                }
            } catch (Throwable err) {
                PoolUtils.logException("BilliardApp", err);
            }

            gameView.cue.needsRedraw = false;
            if (PoolUtils.fullscreen)
                gameView.powerControl.setPower(0.0f);

            gameView.postInvalidate();
            gameView.workers.worker = null;
            break;
        }
    }
}
