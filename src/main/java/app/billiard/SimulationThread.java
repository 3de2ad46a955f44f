package app.billiard;

import app.ads.DisplayUtils;
import app.ads.PausableThread;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import R.GameView;
import app.game.controls.CueController;
import app.game.controls.PowerMeter;
import app.game.controls.ShotAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/** Simulation worker. */
public final class SimulationThread extends PausableThread {

  public final GameView game;
  public final ArrayList balls;

  public SimulationThread(GameView game) {
    this.game = game;
    this.balls = game.balls;
    setPriority(MAX_PRIORITY);
    worker = new ShotAnimator(this, game);
  }

  public final void simulate() throws InterruptedException {
    // A shot starts only when nothing is moving; otherwise simulate does nothing and playOut runs
    // at once.
    if (!game.hasMovingBalls()) {
      ShotAnimator worker = this.worker;
      try {
        worker.runShot();
      } catch (InterruptedException e) {
        // Stop the cue ball and reset the cue before passing the interruption on.
        try {
          GameView shotGame = worker.gameView;
          Ball cueBall = worker.cueBall;
          cueBall.setVelocity(0.0, 0.0);
          CueController cue = shotGame.cue;
          if (PoolUtils.fullscreen)
            shotGame.powerControl.setPower(0.0F);
          PotAnalysisThread analysis = shotGame.workers.worker;
          if (analysis != null && !analysis.finished)
            cue.aiming = false;
        } catch (Throwable t) {
          PoolUtils.logException("BilliardApp", t);
        }
        // Rethrown so run ends the worker without playOut.
        throw e;
      } finally {
        try {
          PowerMeter meter = worker.gameView.powerControl;
          double maxForce = PowerMeter.powerFraction;
          // The larger of the bar's fraction and minPower is used, so the cue's power never drops
          // below minPower times powerScale (the same rule as PowerMeter.setPower).
          double power = Math.max(maxForce, CueController.minPower) * CueController.powerScale;
          meter.powerModel.powerValue = DisplayUtils.spacing18 * power;
        } catch (Throwable t) {
          PoolUtils.logException("BilliardApp", t);
        }
      }
    }
  }

  public final void playOut() throws InterruptedException {
    for (;;) {
      for (Iterator it = balls.iterator(); it.hasNext();)
        ((Ball) it.next()).updatePhysics();
      // Collections.max throws on an empty ball list; run then logs it. Once the max-ordered ball
      // is below STOP_SPEED, every ball is stopped together.
      if (((Ball) Collections.max(balls)).speedSq < Ball.STOP_SPEED)
        for (Iterator it = balls.iterator(); it.hasNext();)
          ((Ball) it.next()).setVelocity(0.0, 0.0);
      if (!game.hasMovingBalls()) {
        game.waitBeforeEndTurn();
        game.endTurn();
        return;
      } else
        awaitDraw();
    }
  }

  /** Waits until the game view reports a completed draw. */
  public final void awaitDraw() throws InterruptedException {
    // Cleared before waiting so a draw finished earlier is not counted; the loop returns only once
    // drawn is true again.
    game.drawn = false;
    synchronized (pauseLock) {
      while (!game.drawn)
        pauseLock.wait();
    }
  }

  @Override
  public final void run() {
    try {
      simulate();
      playOut();
    } catch (InterruptedException e) {
      // Interruption ends the worker quietly.
    } catch (Throwable t) {
      PoolUtils.logException("BilliardApp", t);
    }
  }

  /** Animation helper for the shot. */
  public final ShotAnimator worker;
}
