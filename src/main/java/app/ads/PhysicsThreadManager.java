package app.ads;

import android.os.Handler;

import app.billiard.PotAnalysisThread;
import app.billiard.SimulationThread;
import app.billiards.ball.Ball;
import app.billiards.ball.CollisionFinder;
import app.game.controls.CueController;
import app.game.controls.TaskRunnable;
import audio.SoundKeepAlive;
import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.utils.App;
import R.GameView;

public final class PhysicsThreadManager {
    
    public volatile PotAnalysisThread worker;
    public SimulationThread shotThread;
    public final Handler handler = App.getMainHandler();
    public PausableThread aiThread;
    public final GameActivity activity;
    public GameView table;
    public SoundKeepAlive soundKeepAlive;
    public final TaskRunnable stopThreadsTask = new TaskRunnable(4, this);

    public PhysicsThreadManager(GameActivity activity) {
        this.table = null;
        this.activity = activity;
    }

    /**
     * Returns early if the existing worker matches the cue angle, ball state and position, or if
     * it is still alive. Otherwise it starts a new analysis only when precise search is off or
     * this is not eight-ball. table must be assigned first, since the constructor leaves it
     * null.
     */
    public final void requestUpdate(CueController cueController) {
            if(this.worker != null) {
                PotAnalysisThread current = this.worker;
                Ball ball = cueController.cueBall;
                double angle = cueController.angle;
                // Skip when the running analysis already covers this cue state
                if(current.startAngle == angle && ball.id == current.cueBallId && ball.posX == current.ballX && ball.posY == current.ballY || this.worker.isAlive()) {
                    return;
                }
            }
            GameView gameView = this.table;
            if(!CollisionFinder.breakPending || !PoolUtils.isEightBall()) {
                // Nothing to analyse while the cue is at angle 0 and the cue ball sits at its
                // initial position.
                if(gameView.cue.angle == 0.0) {
                    Ball cueBall = gameView.cueBall;
                    double[] cueSpot = gameView.cueSpot;
                    if(cueBall.posX == cueSpot[0] && cueBall.posY == cueSpot[1]) {
                        return;
                    }
                }
                this.worker = new PotAnalysisThread(this.table);
                this.worker.start();
            }
    }
    
    /**
     * Interrupts without joining, so the threads may still be finishing after this returns. The
     * worker is only dropped, not interrupted.
     */
    public final void stopThreads() {
        if(this.shotThread != null) {
            this.shotThread.interrupt();
            this.shotThread = null;
        }

        if(this.aiThread != null) {
            this.aiThread.interrupt();
            this.aiThread = null;
        }

        this.worker = null;
    }
}
