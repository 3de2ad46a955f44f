package app.billiard;

import analysis.Analyzer;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;
import app.game.controls.CueController;
import R.GameView;

/**
 * Thread model for computing best possible cue angle.
 */
public final class PotAnalysisThread extends Thread {

    public final double startAngle;
    /**
     * Starts at the current cue angle, so it is usable before the thread finishes.
     */
    public volatile double result;
    public volatile boolean finished;
    public final GameView view;
    public final CueController cue;
    public final double cueBallId;
    public final double ballX,ballY;

    /**
     * Instantiates the thread and records the current cue ball state.
     *
     * @param view the <code>GameView</code> instance owning this thread object
     */
    public PotAnalysisThread(GameView view) {
        super("h");
        this.view = view;
        this.cue = view.cue;
        Ball cueBall = this.cue.cueBall;
        this.cueBallId = cueBall.id;
        this.ballX = cueBall.posX;
        this.ballY = cueBall.posY;
        startAngle = this.cue.angle;
        result = startAngle;
        PlayerIndicator model = view.currentPlayer;
        boolean invisible = view.powerControl.hidden;
        // The human's search time (ShotSearch timeLimit): 1500 ms while the power control is
        // hidden, else 300.
        model.timeoutMillis = invisible ? 1500L : 300L;
    }

    /**
     * Computes the cue angle and publishes it in <code>result</code>.
     */
    @Override
    public final void run() {
        finished = false;
        double init;
        try {
            init = new Analyzer(view).computeAngle();
        } catch (Throwable throwable) {
            PoolUtils.logException("", throwable);
            init = cue.angle;
        }
        // result is written before finished, and both are volatile. A reader that sees finished as
        // true therefore also sees the final result.
        result = init;
        finished = true;
    }

}
