/*
 * Runs a pool table on one custom view. restartGame builds the balls, cue, power meter, aiming
 * wheel and players for a new game. onDraw paints each frame and keeps a running frame-time
 * average that sets Ball.TIME_STEP, then wakes the shot thread so the simulation moves one frame
 * per drawn frame. handleTouch turns presses into cue rotation, shot power, cue-ball placement,
 * ball picks and taps. startTurn starts a SimulationThread, and endTurn scores the shot, respots
 * balls, swaps players and starts the AI thread on the computer's turn. Most fields are volatile
 * because the UI, shot and AI threads all read and write them.
 */
package R;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.utils.App;
import com.google.android.gms.internal.ads.Ad;

import app.ads.DisplayUtils;
import app.ads.PausableThread;
import app.ads.PhysicsThreadManager;
import app.ads.PoolUtils;
import app.game.controls.AimGuide;
import app.game.controls.BoardView;
import app.game.controls.CueController;
import app.game.controls.OptionsPanel;
import app.game.controls.PowerMeter;
import app.game.controls.SpinControl;
import app.billiard.AiProfile;
import app.billiard.AiShooter;
import app.billiard.PlayerIndicator;
import app.billiard.ShotEvaluation;
import app.billiard.SimulationThread;
import app.billiards.ball.Ball;
import app.billiards.ball.Pocket;
import app.billiards.ball.CollisionFinder;
import audio.SoundManager;
import graphics.BitmapUtils;
import timing.FrameTimer;
import ui.AimControl;
import ui.TouchButton;
import widgets.AdTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * A custom View that holds both the game state and the controls. Every other game object reaches
 * the game through its public fields.
 */
public final class GameView extends View {

    public final GameActivity activity;
    /**
     * The activity's controller, which holds the shot and AI threads (shotThread, aiThread).
     * restartGame stops them through stopThreads.
     */
    public final PhysicsThreadManager workers;
    /**
     * Score labels. restartGame gives leftLabel to playerOne and rightLabel to playerTwo, then
     * hides both.
     */
    public final TextView leftLabel;
    public final TextView rightLabel;
    /**
     * Made visible and brought to the front once a game with a known mode has started.
     */
    public final ViewGroup overlayLayout;

    /**
     * hideBallPicker hides it on its own activity's UI thread, so it may be called from the shot
     * or AI thread.
     */
    public Ad ballPicker;
    /**
     * Handed to CueController, PowerMeter and SpinControl when restartGame builds them.
     */
    public Bitmap cueBitmap, arrowBitmap, wheelBitmap;
    // Set by GameActivity.setupGameLayout: the ball shadow (cursorBitmap), the four ball-in-hand
    // arrows with their offsets from a ball's corner, and the images of the on-screen buttons.
    public Bitmap cursorBitmap, shootBitmap, leftBitmap, rightBitmap, guideOnBitmap, guideOffBitmap, settingsBitmap;
    public Bitmap[] arrowBitmaps;
    public double[][] arrowOffsets;
    /**
     * In the red/yellow/black game these are indexed by ball category (0 to 3). Otherwise they are
     * indexed by ball number, with 0 for the cue ball.
     */
    public Bitmap[] ballBitmaps;

    /**
     * Drawn while the cue ball is in hand. startTurn resets its frame counter.
     */
    public AimGuide aimGuide;
    /**
     * Radius around a press within which the cue ball in hand is grabbed. It is 40 units times
     * DisplayUtils.unitScale.
     */
    public final double pickRadius;
    /**
     * While the finger is within this squared distance of the cue ball being dragged, drag steps
     * are halved for finer placement.
     */
    public final double dragRadiusSq;
    /**
     * Radius used both to pick a ball when ballPickEnabled is set and to confirm on release that
     * the press ended on that same ball.
     */
    public final double selectRadius;
    /**
     * Largest squared finger movement between press and release that still counts as a tap or a
     * held press.
     */
    public final double tapRadiusSq;
    /**
     * The cue ball's starting spot, which is dotPositions[0].
     */
    public double[] cueSpot;
    public final Paint paint;
    /**
     * Stroke paint for the pocket line. getPaintLine creates it lazily.
     */
    public Paint linePaint;
    public volatile CueController cue;
    public volatile PowerMeter powerControl;
    public volatile SpinControl aimWheel;
    public AimControl settingsButton;
    // shootButton shoots, leftButton/rightButton turn the cue while held, guideButton toggles the
    // guide line. They exist only outside full screen (guideButton only with hasGuideButton).
    public TouchButton shootButton, leftButton, rightButton, guideButton;
    /**
     * The touch* fields hold the press position. lastTouch* holds the last position at which a
     * dragged cue ball was actually moved.
     */
    public float lastTouchX, lastTouchY, touchStartX, touchStartY;
    public long touchDownTime, moveTime, upTime;
    /**
     * buttonPressed records whether the press began on an on-screen button. inTopBand records
     * whether it began in the top 3% of the screen's shorter side. Either one blocks free cue
     * rotation for the first 500 ms.
     */
    public boolean buttonPressed, inTopBand;
    /**
     * Set by every handled touch so the next invalidateIfChanged forces a full redraw. It stays
     * set while a rotate button is held (waitingForRelease).
     */
    public boolean touchPending = false;
    /**
     * Chooses a full repaint with filtered drawing over a faster unfiltered repaint of dirtyRect.
     */
    public volatile boolean redrawFull = true;
    /**
     * Reused every frame to read the canvas clip, which avoids an allocation per draw.
     */
    public final Rect clipBounds = new Rect();
    public volatile boolean showVictory = false;
    /**
     * The region repainted during a turn when the cue has not changed.
     */
    public Rect dirtyRect;
    public float viewWidth, viewHeight;
    /**
     * After restartGame the order follows CollisionFinder.cushionOrder, and index 0 holds the cue
     * ball.
     */
    public volatile ArrayList<Ball> balls;
    public volatile BoardView table;
    public volatile GameMode mode = GameMode.UNKNOWN;
    public volatile AiShooter aiTask;
    public volatile FrameTimer frameTimer;
    public volatile float lineStartX, lineStartY, lineEndX, lineEndY;
    /**
     * Mirrors the stored "n_games_won" count after a human win. restartGame also uses it to pick
     * the rack layout.
     */
    public volatile int gamesWon = 0;
    /**
     * startCount and startFirst alternate who breaks when PoolUtils.firstMove is 2.
     */
    public int startCount = 0;
    public boolean startFirst = false;
    /**
     * Main-thread handler that runs the delayed poll, victory and pocket-pick tasks.
     */
    public final Handler handler = App.getMainHandler();
    /**
     * When true, endTurn passes the turn to the other player. keepTurn clears it after a legal
     * pot.
     */
    public volatile boolean pendingTurn = true;
    public volatile boolean multiplayer = false;
    public volatile boolean paused;
    /**
     * True once setMode gets any mode other than UNKNOWN. Players and hit lists are only built
     * when it is set.
     */
    public volatile boolean modeSet;
    public volatile boolean gameEnded = false;
    /**
     * True while the line from a picked ball to its nearest pocket is shown.
     */
    public volatile boolean lineVisible = false;
    public boolean hasGuideButton = false;
    public volatile boolean tipShown = false;
    /**
     * Set by endTurn when the current player is blocking under gameRules 0. It lets a press select
     * a ball for the long-press menu.
     */
    public volatile boolean ballPickEnabled = false;
    public volatile boolean turnEnding;
    /**
     * While set, the next press on an object ball picks it and shows its pocket line instead of
     * aiming.
     */
    public volatile boolean cueBallInHand = false;
    public boolean draggingCueBall = false;
    public final OptionsPanel menuController;
    public volatile AiProfile difficultyState;
    public volatile boolean playerWon = false;
    public volatile long gameStartTime, gameDuration, lastMoveTime, idleTime, turnEndTime;
    public volatile PlayerIndicator playerOne, playerTwo, currentPlayer, otherPlayer;
    public final Resources res;
    /**
     * True while a shot or an AI turn runs. Most touches are then ignored.
     */
    public volatile boolean turnActive;
    public volatile Ball cueBall, eightBall;
    public Ball selectedBall;
    /**
     * pickedBall and targetPocket are set by showLineToPocket and consumed by pocketPickedBall.
     */
    public volatile Ball pickedBall;
    public volatile Pocket targetPocket;
    /**
     * Legacy devices outside full screen point the cue straight at the touch instead of rotating
     * it.
     */
    public boolean legacyMode;
    /**
     * Forces the first turn frame to be a full redraw rather than a dirty-rect one.
     */
    public volatile boolean firstFrame = true;
    /**
     * Cleared when a frame starts and set once it has been fully drawn. The shot thread checks it
     * before it continues.
     */
    public volatile boolean drawn = false;
    // True while the current shot is the break (ShotAnimator copies CollisionFinder.breakPending).
    public volatile boolean isBreakShot;
    public boolean showTutorial = false;
    /**
     * True while a rotate button is held, so touchPending keeps forcing full redraws and onDraw
     * keeps turning the cue.
     */
    public boolean waitingForRelease = false;

    // tasks posted to the handler
    public final UpdateTask pollRunnable = new UpdateTask(this, 1);
    public final UpdateTask victoryRunnable = new UpdateTask(this, 2);
    public final UpdateTask pocketPickedRunnable = new UpdateTask(this, 3);

    /**
     * Filled behind the table on full redraws in full-screen mode.
     */
    public static int backgroundColor;
    /**
     * Counters kept across games for the life of the process. The win streaks change only in
     * player-versus-computer games.
     */
    public static volatile int gameCount, playerWinStreak, computerWinStreak;
    /**
     * Colours of the first-group tip: neutral text, then the red group name, then the yellow group
     * name.
     */
    public static final int TIP_COLOR = Color.rgb(0xee, 0xee, 0xee),
        RED_COLOR = Color.rgb(255, 20, 20), YELLOW_COLOR = Color.rgb(220, 220, 0);
    /**
     * Once set, the tutorial check in restartGame is skipped for the rest of the process.
     */
    public static boolean tutorialShown = false;
    // Cue, red, yellow and black ball images of the red/yellow/black game, indexed by a ball's
    // category.
    public static final int[] eightBallIds = {R.drawable.ball_cue, R.drawable.ball_3,
        R.drawable.ball_1, R.drawable.ball_8};

    /**
     * Takes the thread manager, options panel and resources from the activity and looks up the two
     * score labels and the overlay. Touch radii are scaled by DisplayUtils.unitScale. For example,
     * a scale of 1.5 gives pickRadius 60, selectRadius 54 and a dragRadiusSq of 90² = 8100.
     */
    public GameView(GameActivity activity) {
        super(activity);
        this.activity = activity;
        this.workers = activity.controller;
        this.menuController = activity.menuController;
        this.res = activity.getResources();
        this.leftLabel = (TextView) this.activity.findViewById(R.id.leftscore);
        this.rightLabel = (TextView) this.activity.findViewById(R.id.rightscore);
        this.overlayLayout = (ViewGroup) this.activity.findViewById(R.id.layout_overlay);
        double scale = DisplayUtils.unitScale;
        this.pickRadius = 40.0 * scale;
        double dragRadius = 60.0 * scale;
        // Drag and tap radii are kept squared so they can be compared with distanceSqTo without a
        // square root. For example, a scale of 2 gives a tap radius² of 196.
        this.dragRadiusSq = dragRadius * dragRadius;
        this.selectRadius = 36.0 * scale;
        double tapRadius = scale * 7.0;
        this.tapRadiusSq = tapRadius * tapRadius;
        this.paint = new Paint(~(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The timer starts at one frame with a 15 ms average, the same values restartGame resets
        // it to.
        FrameTimer timer = new FrameTimer();
        timer.frames = 1;
        timer.previous = 0L;
        timer.last = 0L;
        timer.average = 15.0;
        this.frameTimer = timer;
        initPaint();
        requestFocus();
        setFocusableInTouchMode(true);
    }

    /**
     * Fades the label in over one second and keeps it visible. The listeners receive the fade-out
     * animation and the label to run after it.
     */
    public static void blinkLabel(TextView label) {
        AlphaAnimation anim1 = new AlphaAnimation(0f, 1f);
        AlphaAnimation anim2 = new AlphaAnimation(1f, 0f);
        anim1.setDuration(1000);
        anim1.setFillAfter(true);

        anim1.setAnimationListener(new FadeChainListener(anim2, anim1, label));
        anim2.setAnimationListener(new HideOnEndListener(label));

        label.startAnimation(anim1);
    }

    /**
     * Returns the first ball flagged isBlack, or null when none is on the list.
     */
    private Ball getBlack8() {
        for (Ball ball : this.balls) {
            if (ball.isBlack) return ball;
        }
        return null;
    }

    /**
     * waitBeforeEndTurn sleeps this long. It is 250 ms at game speeds below 3 and no pause at
     * faster speeds.
     */
    private long getDurBeforeEndTurn() {
        return PoolUtils.gameSpeed < 3 ? 250 : 0;
    }

    /**
     * dotPositions holds the cue spot at index 0 and one spot per object ball after it. The object
     * ball count is therefore its length minus one.
     */
    private int getNumBalls() {
        return BoardView.dotPositions.length - 1;
    }

    /**
     * Delay before victoryRunnable runs. It gives the last shot a moment on screen after
     * waitBeforeEndTurn recorded turnEndTime.
     */
    private long getVictoryDlgDelay() {
        // 300 ms, plus 100 ms when idle under 3 s, minus the time since turnEndTime. For
        // example, idle 2 s with 150 ms elapsed gives 250 ms. It never returns less than 0.
        long delay = 300 + (idleTime < 3000 ? 100 : 0) -
                (System.currentTimeMillis() - turnEndTime);
        return Math.max(delay, 0);
    }

    /**
     * An object ball still on the table. It is false for null, for the cue ball and for pocketed
     * balls.
     */
    public static boolean isActive(Ball ball) {
        return (ball != null) && !(ball.isCueBall || ball.pocketed);
    }

    /**
     * Player versus computer sets multiplayer but does not call setDifficulty here.
     * difficultyState keeps its last value in that mode.
     */
    private void setMode(GameMode mode) {
        this.mode = mode;
        modeSet = this.mode != GameMode.UNKNOWN;

        multiplayer = (mode == GameMode.PvP) || (mode == GameMode.PvC);

        if (mode == GameMode.SINGLE)
            setDifficulty(app.billiard.GameMode.single);
        else if (mode == GameMode.PvP)
            setDifficulty(app.billiard.GameMode.PvP);
    }

    /**
     * Starts the shot. inHand is cleared on every ball so the cue ball can no longer be dragged. A
     * new SimulationThread is started only if none is alive, and endTurn clears workers.shotThread
     * once the turn is settled.
     */
    public final void startTurn() {
        this.turnActive = true;
        redrawFull = true;

        for (Ball ball : this.balls)
            ball.inHand = false;

        currentPlayer.carriedTurnFlag = false;
        aimGuide.frame = 0;
        hideBallPicker();

        PhysicsThreadManager w = workers;
        Thread shot = w.shotThread;
        if (shot == null || !shot.isAlive()) {
            (w.shotThread = new SimulationThread(this)).start();
        }
    }

    /**
     * Swaps only in two-player modes with both players present. Single-player games keep playerOne
     * as current.
     */
    public final void swapPlayers() {
        boolean condition = multiplayer && (playerOne != null) && (playerTwo != null);

        if (condition) {
            this.currentPlayer = this.currentPlayer.equals(this.playerOne) ?
                    this.playerTwo : this.playerOne;
            this.otherPlayer = this.otherPlayer.equals(this.playerOne) ?
                    this.playerTwo : this.playerOne;
        }
    }

    /**
     * Does nothing when both players already sit at their lastIndex. Otherwise, in multiplayer,
     * any queued poll is removed before a new one is posted 100 ms out, so only one is pending at
     * a time.
     */
    public final void schedulePoll() {
        if (currentPlayer.position == currentPlayer.lastIndex &&
                otherPlayer.position == otherPlayer.lastIndex)
            return;

        if (multiplayer) {
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, 100);
        }
    }

    public final void hideBallPicker() {
        Ad ad = ballPicker;
        if (ad != null) {
            ad.activity.runOnUiThread(new AdTask(ad, 1));
        }
    }

    /**
     * Shadows are drawn at alpha 80 of 255 beneath every ball that is neither pocketed nor
     * animating. Full alpha is restored afterwards for the balls.
     */
    public final void drawShadows(Canvas canvas) {
        paint.setAlpha(80);
        for (Ball ball : balls) {
            if (!ball.pocketed && !ball.animating) {
                canvas.drawBitmap(Ball.SHADOW_BITMAP, ball.shadowX, ball.shadowY, paint);
            }
        }
        paint.setAlpha(255);
    }

    /**
     * Bitmap filtering is used only on full redraws. In the red/yellow/black game a cue ball in
     * hand is drawn a second time after all others, so it stays on top while it is moved.
     */
    public final void drawBalls(Canvas canvas) {
        if (redrawFull) {
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        } else {
            paint.setFlags(~(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        paint.setAlpha(255);

        for (Ball ball : balls) {
            ball.draw(canvas, paint);
        }

        if (cueBall.inHand && PoolUtils.isEightBall())
            cueBall.draw(canvas, paint);
    }

    /**
     * Returns the nearest ball whose squared distance to (x, y) is below radius². For example, a
     * radius of 36 compares against 1296. It returns null when no ball qualifies.
     */
    public final Ball findBallAt(float x, float y, double radius, boolean includeCueBall) {
        Ball nearestBall = null;
        double nearestDistSq = Double.POSITIVE_INFINITY;
        double radiusSq = radius * radius;
        double distSq;

        for (int i = 0; i < balls.size(); i++) {
            Ball ball = balls.get(i);

            // Pocketed balls are skipped, and so is the cue ball unless includeCueBall is set. The nearest
            // ball strictly inside the radius wins, and ties keep the earlier one.
            if (ball.pocketed || (ball.isCueBall && !includeCueBall))
                continue;

            distSq = ball.distanceSqTo(x, y);
            if (distSq < nearestDistSq && distSq < radiusSq) {
                nearestBall = ball;
                nearestDistSq = distSq;
            }
        }

        return nearestBall;
    }

    /**
     * True while any ball still has speed or is playing its pocket animation. invalidateIfChanged
     * uses this to keep frames coming after a turn.
     */
    public final boolean hasMovingBalls() {
        for (Ball b : this.balls) {
            if (b.speedSq != 0 || b.animating) return true;
        }
        return false;
    }

    /**
     * Decodes four images (cue, red, yellow, black) for the red/yellow/black game, or one per
     * entry of BitmapUtils.ballResIds otherwise. Each is scaled to a BALL_DIAMETER square.
     */
    public final void loadBallBitmaps() {
        boolean t = PoolUtils.isEightBall();
        int[] values;
        values = t ? eightBallIds : BitmapUtils.ballResIds;

        Bitmap[] temp = new Bitmap[values.length];
        for (int i = 0; i < values.length; i++) {
            temp[i] = BitmapUtils.decodeScaledResource(this.res, values[i], Ball.BALL_DIAMETER, Ball.BALL_DIAMETER);
        }

        this.ballBitmaps = temp;
    }

    /**
     * Falls back to a light grey before the players exist.
     */
    public int getActivePlayerColor() {
        return this.currentPlayer != null ? this.currentPlayer.color : 0xffeeeeee;
    }

    /**
     * Ids of the object balls still on the table, in list order.
     */
    public ArrayList<Integer> getListOfBalls() {
        ArrayList<Integer> temp = new ArrayList<>();

        for (Ball ball : balls) {
            if (isActive(ball)) temp.add(ball.id);
        }

        return temp;
    }

    // The name of ball group 1 (red) or 2 (yellow), as the balls label it.
    private String groupName(int group) {
        // The first ball whose number matches supplies the label. An empty string comes back when
        // none does.
        for (Ball ball : balls) {
            if (ball.number == group) return ball.getLabel();
        }
        return "";
    }

    /**
     * Called by GameActivity.setupGameLayout once the table is laid out: loads the ball images at
     * the table's ball size.
     */
    public final void finishLayout() {
        loadBallBitmaps();
    }

    public Paint getPaintLine() {
        if (linePaint == null) initPaint();
        return linePaint;
    }

    /**
     * Rounded yellow guide stroke of 1.8 units. For example, a unitScale of 2 gives 3.6 px.
     */
    public final void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = (float) (DisplayUtils.unitScale * 1.8f);
        linePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Called at the end of every onDraw to schedule the next frame, which keeps the draw loop
     * running. The checks run in order. Nothing happens while the options panel is open. A pending
     * touch forces a full redraw. The flag repaints without changing redrawFull. During a turn the
     * cue decides between a full repaint and only dirtyRect. After a turn, frames continue only
     * while balls still move.
     */
    public final void invalidateIfChanged(boolean flag) {
        if (menuController.panelMode != 0) return;

        if (touchPending) {
            redrawFull = true;
            invalidate();

            if (!waitingForRelease)
                touchPending = false;
        }
        else if (flag) {
            invalidate();
        }
        else if (turnActive) {
            if (cue.needsRedraw || firstFrame) {
                redrawFull = true;
                firstFrame = false;
                invalidate();
            } else {
                redrawFull = false;
                invalidate(dirtyRect);
            }
        }
        else if (hasMovingBalls()) {
            invalidate();
        }
    }

    /**
     * False before the players exist.
     */
    public final boolean isComputerTurn() {
        return (this.currentPlayer != null) && this.currentPlayer.isComputer;
    }

    /**
     * Returns true if the game is over.
     */
    public final boolean isGameOver() {
        if (gameEnded) return true;

        if (PoolUtils.isEightBall()) {
            return this.currentPlayer.hasWon || this.otherPlayer.hasWon;
        }
        else if (PoolUtils.gameRules == 1) {
            int remaining = 0;
            for (Ball ball : balls) {
                if (!ball.pocketed && !ball.isCueBall) remaining++;
            }
            return (
                    remaining == 0 ||
                    (remaining == 1 && this.cueBallInHand) ||
                    (multiplayer && (this.currentPlayer.position >= 8
                    || this.otherPlayer.position >= 8))
                    );
        } else {
            int nPocketed = 0;
            for (Ball ball : balls) {
                if (!(ball.pocketed && ball.lastHitter != null)) {
                    nPocketed++;
                }
            }
            return !(
                    nPocketed > 1 &&
                    (!multiplayer || (this.currentPlayer.position < 8
                    && this.otherPlayer.position < 8))
                    );
        }
    }

    /**
     * Also true before the players exist and in the pyramid variant. While true, a dragged cue
     * ball is kept behind BoardView.leftZoneRight.
     */
    public final boolean isFirstShot() {
        return PoolUtils.isPyramid() || (currentPlayer == null || otherPlayer == null) ||
                (currentPlayer.objectBallsPotted + currentPlayer.cueBallsPotted + otherPlayer.objectBallsPotted + otherPlayer.cueBallsPotted == 0);
    }

    public final boolean isSinglePlayer() {
        return this.mode == GameMode.SINGLE;
    }

    public final boolean isVsComputer() {
        return this.mode.equals(GameMode.PvC);
    }

    /**
     * Decides which balls the current player may aim at. The black is allowed only once the player
     * is finished. A player with an assigned type may aim only at balls of that group number.
     * Otherwise any ball is allowed.
     */
    public final boolean canMoveBall(Ball ball) {
        if (currentPlayer == null || ball == null) return false;

        if (PoolUtils.isPyramid()) return true;
        else if (ball.isBlack) return currentPlayer.isFinished();
        else if (currentPlayer.hasType()) return currentPlayer.ballType == ball.number;
        else return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            paint.setAlpha(255);
            paint.setFlags(~(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            drawn = false;

            FrameTimer t = frameTimer;
            // Only frame gaps between 0 and 50 ms enter the running average, and the frame count
            // is capped at 40. For example, frames 3, an average of 15 and a gap of 18 give
            // (2×15+18)/3 = 16, so TIME_STEP is 16×0.006375 = 0.102.
            double frameDur = t.last - t.previous;
            if (frameDur > 0 && frameDur < 50) {
                t.average = ((t.frames - 1) * t.average + frameDur) / t.frames;
                Ball.TIME_STEP = t.average * 0.006375;
            }
            t.frames = Math.min(t.frames + 1, 40);
            t.previous = t.last;
            t.last = System.currentTimeMillis();

            // A clip larger than the view means the whole area is being repainted, so everything
            // must be drawn in full.
            canvas.getClipBounds(clipBounds);
            if (clipBounds.width() > viewWidth || clipBounds.height() > viewHeight)
                redrawFull = true;

            // Nothing is drawn until the table exists. This early return also skips setting drawn
            // and waking the shot thread.
            if (table == null) return;

            if (redrawFull && PoolUtils.fullscreen) {
                paint.setColor(backgroundColor);
                canvas.drawRect(BoardView.tempRect, paint);
            }

            table.drawBackground(canvas, paint);
            drawShadows(canvas);
            table.drawTiles(canvas, paint);

            if (playerOne != null && playerTwo != null) {
                playerOne.draw(canvas, paint);
                playerTwo.draw(canvas, paint);
            }

            drawBalls(canvas);
            if (lineVisible) {
                linePaint.setColor(Color.YELLOW);
                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);
            }

            // Controls are repainted only on full redraws. While a rotate button is held, each
            // full frame turns the cue one step, so held buttons rely on touchPending forcing full
            // redraws.
            if (redrawFull) {
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                aimWheel.draw(canvas, paint);
                cue.draw(canvas, paint);

                if (!PoolUtils.fullscreen) {
                    shootButton.draw(canvas, paint);
                    leftButton.draw(canvas, paint);
                    rightButton.draw(canvas, paint);

                    CueController c = cue;
                    if (c.leftButton.pressed) {
                        c.rotateWith(c.leftButton, -1);
                    } else if (c.rightButton.pressed) {
                        c.rotateWith(c.rightButton, 1);
                    }

                    if (hasGuideButton)
                        guideButton.draw(canvas, paint);
                }

                settingsButton.draw(canvas, paint);
                powerControl.drawBar(canvas, paint);
                paint.setFlags(~(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }
            else if (PoolUtils.fullscreen) {
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                settingsButton.draw(canvas, paint);
                powerControl.drawBar(canvas, paint);

                aimWheel.draw(canvas, paint);
                paint.setFlags(~(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }

            // The aim guide is shown only while the cue ball is in hand, not being dragged, with
            // no turn running and no pocket pick pending.
            boolean cueDrawn = cueBall.inHand && !draggingCueBall && !turnActive && !cueBallInHand ?
                    aimGuide.draw(canvas, paint) : false;

            boolean arrowDrawn = showTutorial && (currentPlayer != null && !currentPlayer.isComputer) ?
                    powerControl.drawArrow(canvas, paint) : false;

            // Passing true while the guide, arrow or pocket line animate keeps frames coming even
            // when nothing else changed.
            invalidateIfChanged(cueDrawn || arrowDrawn || lineVisible);

            drawn = true;

            // wake the shot thread waiting for the frame
            SimulationThread shot = workers.shotThread;
            // The shot thread waits for each frame until drawn is set. Notifying under its lock
            // lets it continue only after this frame is drawn.
            if (shot != null) {
                synchronized (shot.pauseLock) {
                    shot.pauseLock.notifyAll();
                }
            }
        }
        catch (Throwable e) {
            PoolUtils.logException("GameView", e);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        try {
            handleTouch(ev);
        } catch (Exception e) {
            PoolUtils.logException("GameView", e);
        }
        return true;
    }

    /**
     * Settles the finished shot. It counts a foul, ends the game or passes the turn, puts the cue
     * ball and black back on the table, clears per-shot flags, shows messages and then starts the
     * AI if the computer is next. It reads currentPlayer, playerOne and playerTwo without null
     * checks, so players must exist.
     */
    public final void endTurn() {
        // A player who is not blocking is charged a foul with ball in hand for the opponent. A
        // blocking player instead enables ball picking under gameRules 0.
        if (!currentPlayer.isBlocking) {
            registerFoul(true);
            schedulePoll();

        } else {
            ballPickEnabled = PoolUtils.gameRules == 0;
        }

        if (isGameOver()) {
            // gameEnded makes every later isGameOver() call return true for this game.
            gameEnded = true;
            long duration;
            int num1, num2;

            duration = System.currentTimeMillis();
            gameDuration = duration - gameStartTime;
            idleTime = duration - lastMoveTime;

            // In single player the game counts as won unless it was lost on the black.
            if (isSinglePlayer())
                playerOne.hasWon = !playerOne.lostOnBlack();
            else
            {
                // Equal positions with no winner flagged give a tie. Otherwise the higher position
                // wins unless the other player already won. For example, positions 5 and 3 with
                // playerTwo not flagged make playerOne the winner.
                num1 = playerOne.position;
                num2 = playerTwo.position;

                if (num1 == num2 && !playerOne.hasWon && !playerTwo.hasWon) {
                    playerOne.isTie = true;
                    playerTwo.isTie = true;
                }
                else if (
                        (num1 > num2 && !playerTwo.hasWon) || playerOne.hasWon
                        ) {
                    playerOne.hasWon = true;
                }
                else {
                    playerTwo.hasWon = true;
                }
            }

            // duration and num1 are reused as 0/1 flags. duration marks a computer win and num1
            // marks a single-player loss.
            duration = playerTwo.hasWon && playerTwo.isComputer ? 1 : 0;
            num1 = (!playerOne.hasWon && isSinglePlayer()) ? 1 : 0;
            // playerWon is true only when the computer has not won and the single player has not
            // lost. The code below treats it as a human win for streaks, win counts and the
            // victory dialog.
            playerWon = !(duration != 0 || num1 != 0);

            // handle player vs computer
            if (isVsComputer()) {
                if (playerWon) {
                    //player wins
                    playerWinStreak++;
                    computerWinStreak = 0;
                } else {
                    //computer wins
                    computerWinStreak++;
                    playerWinStreak = 0;
                }
            }

            // if human (single player) wins, compute score.
            if (isSinglePlayer() && playerOne.hasWon) {
                PlayerIndicator p = playerOne;
                double avgTime = gameDuration;
                double numHits = p.objectBallsPotted + p.cueBallsPotted;
                double numMisses = p.foulCount;
                double score = 40000 * Math.pow(avgTime / 1000, -0.8);

                if (PoolUtils.gameSpeed > 0) score = score / PoolUtils.gameSpeed;
                score = score - numHits * 0.1 - numMisses;
                if (PoolUtils.isEightBall()) score *= (10);
                if (!PoolUtils.expertMode && PoolUtils.gameSpeed <= 2) score *= 2;
                p.score = (int) (score < 7 ? 7 : score);

                int score1 = p.score;
                // A new best is stored under "highscore" and flagged so the victory dialog shows
                // it.
                int score2 = PoolUtils.prefs.getInt("highscore", 0);

                if (score1 > score2) {
                    PoolUtils.prefsEditor.putInt("highscore", score1);
                    p.newHighscore = true;
                }

                p.bestScore = Math.max(score1, score2);
            }

            // update statistics for this difficulty
            if (isVsComputer()) {
                String str;
                int count;
                // Counts games played, and games won, under keys suffixed with the difficulty's
                // name.
                str = "nPlayed_".concat(difficultyState.name);
                count = PoolUtils.prefs.getInt(str, 0);
                PoolUtils.prefsEditor.putInt(str, count + 1);
                if (playerWon) {
                    str = "nWon_".concat(difficultyState.name);
                    count = PoolUtils.prefs.getInt(str, 0);
                    PoolUtils.prefsEditor.putInt(str, count + 1);
                }
            }

            // update number of games won
            if (playerWon) {
                gamesWon = PoolUtils.prefs.getInt("n_games_won", 0);
                PoolUtils.prefsEditor.putInt("n_games_won", ++gamesWon);
            }
            // Pending preference edits are written only for computer games or human wins.
            if (isVsComputer() || playerWon) PoolUtils.prefsEditor.apply();

            if (isSinglePlayer()) {
                showVictory = playerOne.newHighscore;
            } else {
                showVictory = playerWon && !(playerOne.lostOnBlack() || playerTwo.lostOnBlack());
            }

            // The victory dialog is suppressed when the final shot came 6 s or more after the last
            // move.
            showVictory &= (idleTime < 6000);
            handler.postDelayed(victoryRunnable, getVictoryDlgDelay());

            // A finished game skips the turn change, respotting and the AI start below.
            return;
        }

        // When the turn passes, the current player's streak resets, a shot with no pot counts as a
        // miss, and the players swap.
        if (pendingTurn) {
            PlayerIndicator player = currentPlayer;
            player.streak = 0;

            if (!player.scored) player.missCount++;

            swapPlayers();

            // A human outside full screen gets their last used power back on the meter.
            if (!this.currentPlayer.isComputer && !PoolUtils.fullscreen) {
                powerControl.setPower(currentPlayer.lastPower);
            }

            if (multiplayer) {
                activity.runOnUiThread(new UpdateTask(this, 4));
            }
        }

        // cue ball in hand
        if (cueBall == null ||
            (cueBall.pocketed && PoolUtils.gameRules == 0 && cueBall.lastHitter != null)) {
            // The cue is aimed at the first ball in balls that is not pocketed, falling or
            // disabled. If there is none, setCueBall receives null.
            Ball target = null;
            Iterator iterator = balls.iterator();
            while (iterator.hasNext()) {
                Ball b = (Ball) iterator.next();
                if (b.pocketed || b.animating || b.disabled) continue;
                target = b;
                break;
            }

            cue.setCueBall(target);
        }
        else if (
                cueBall.pocketed && (PoolUtils.gameRules != 0 || cueBall.lastHitter == null)
                ) {
            boolean found = false;
            Ball ball = cueBall;

            for (double x = BoardView.dotPositions[0][0]; x > BoardView.boardLeft && !found; x -= Ball.SPEED_CAP) {
                for (double y = BoardView.dotPositions[0][1]; y > BoardView.boardTop && !found; y -= Ball.SPEED_CAP) {
                    if (BoardView.isEmptyAt(x, y, ball)) {
                        ball.moveTo(x, y);
                        found = true;
                    }
                }
            }

            // disabled copies the just-cleared pocketed flag, so both read false. The pocket
            // animation is reset so the ball is drawn again.
            ball.pocketed = false;
            ball.disabled = ball.pocketed;
            ball.animationDone = false;
            ball.animating = false;
            ball.path.clear();
            ball.pathIndex = 0;
            cueBall.inHand = true;
        }

        // respot the black ball
        if (PoolUtils.isEightBall()) {
            Ball black = eightBall;
            if (black.pocketed) {
                boolean found = false;

                double x = (Math.random() - 0.5) * 0.1 * Ball.BALL_RADIUS + BoardView.dotPositions[5][0];
                double y = (Math.random() - 0.5) * 0.1 * Ball.BALL_RADIUS + BoardView.dotPositions[5][1];

                outerloop:
                for (double layer = 0; layer < 10; layer++) {
                    for (double row = -layer; row <= layer && !found; row++) {
                        for (double col = -layer; col <= layer && !found; col++) {
                            if (Math.max(Math.abs(row), Math.abs(col)) < layer)
                                continue;

                            double _x = x + (row * Ball.SPEED_CAP);
                            double _y = y + (col * Ball.SPEED_CAP);

                            if (BoardView.isEmptyAt(_x, _y, black)) {
                                black.moveTo(_x, _y);
                                found = true;
                                break;
                            }
                        }
                    }

                    if (found) break outerloop;
                }

                black.pocketed = false;
                black.disabled = black.pocketed;
                black.animationDone = false;
                black.animating = false;
                black.path.clear();
                black.pathIndex = 0;
            }
        }

        // Per-shot state is cleared only for balls still on the table. Pocketed balls keep their
        // lastHitter and hit colour. The stop speed, which a shot can only lower, is restored.
        for (Ball ball : balls) {
            if (ball.pocketed) continue;

            ball.lastHitter = null;
            ball.lastHitColor = -1;
            ball.stopSpeedSq = Ball.STOP_SPEED;
        }

        // Per-turn flags of both players are cleared so the next shot starts fresh. pendingTurn
        // defaults to passing the turn again.
        currentPlayer.lastMillis = System.currentTimeMillis();
        playerOne.shotCounted = false;
        playerOne.foul = false;
        playerOne.scored = false;
        playerOne.isBlocking = false;
        playerOne.isSelected = false;
        playerOne.turnFlag = false;

        playerTwo.shotCounted = false;
        playerTwo.foul = false;
        playerTwo.scored = false;
        playerTwo.isBlocking = false;
        playerTwo.isSelected = false;
        playerTwo.turnFlag = false;

        pendingTurn = true;

        if (cueBallInHand) {
            final int messageResId = currentPlayer.isComputer ?
                    R.string.ball_in_hand_human : R.string.ball_in_hand_pc;

            activity.runOnUiThread(new SetCountTextTask(this, currentPlayer, messageResId));
        }

        // Once per game, while the current player has no group yet and a group 1 or 2 ball has
        // been pocketed, a tip naming both groups in their colours is faded in.
        final boolean showHint = !currentPlayer.hasType() && PoolUtils.isEightBall();
        if (showHint) {
            findHint: for (Ball b : balls) {
                if (!b.pocketed) continue;

                switch (b.number) {
                case 1:
                case 2:
                    if (!tipShown) {
                            SpannableStringBuilder sb = new SpannableStringBuilder();

                            @SuppressWarnings("ResourceType")
                            SpannableString spnTip = new SpannableString(
                                    activity.getString(R.string.TIP) );

                            spnTip.setSpan(new ForegroundColorSpan(TIP_COLOR), 0,
                                    spnTip.length(), 0);
                            sb.append(spnTip);

                            SpannableString spn1 = new SpannableString("  " +
                                    groupName(1));
                            spn1.setSpan(new ForegroundColorSpan(RED_COLOR), 0,
                                    spn1.length(), 0);
                            sb.append(spn1);

                            SpannableString spnSep = new SpannableString(" : ");
                            spnSep.setSpan(new ForegroundColorSpan(TIP_COLOR), 0,
                                    spnSep.length(), 0);
                            sb.append(spnSep);

                            SpannableString spn2 = new SpannableString(
                                    groupName(2) + " ");
                            spn2.setSpan(new ForegroundColorSpan(YELLOW_COLOR), 0,
                                    spn2.length(), 0);
                            sb.append(spn2);

                            activity.runOnUiThread(new FadeInTextTask(this, currentPlayer, sb));
                            tipShown = true;
                    }
                    break findHint;
                default:
                    break;
                }
            }
        }

        activity.runOnUiThread(new UpdateTask(this, 0));

        // For a human turn, the full-screen power meter is hidden if a hide was queued. This does
        // not happen while the break is still pending.
        if (!currentPlayer.isComputer) {
            PowerMeter power = powerControl;
            if (power.pendingHide && PoolUtils.fullscreen && !CollisionFinder.breakPending) {
                power.pendingHide = false;
                power.hide();
            }

            final int speed = PoolUtils.gameSpeedFor(mode);
            // With the cue at angle 0 at a game speed above 2, the cue is nudged
            // unless some ball lies within one diameter of the cue ball's height.
            boolean nudgeCue = cue.angle == 0 && speed > 2;

            if (nudgeCue) {
                Iterator<Ball> iterator = balls.iterator();
                while (iterator.hasNext()) {
                    Ball other = iterator.next();
                    if (!other.isCueBall && !other.pocketed &&
                        Math.abs(cue.cueBall.centerY - other.centerY) < Ball.BALL_DIAMETER) {
                        nudgeCue = false;
                        break;
                    }
                }

                // nudge the cue when no ball lies on its line
                if (nudgeCue) {
                    // The nudge is between 0.1 and 0.5 in size. For example, a random offset of
                    // 0.03 becomes 0.1, and -0.3 stays -0.3.
                    final double rand = Math.random() - 0.5;
                    final double offset = Math.abs(rand) < 0.1 ?
                            0.1 * Math.signum(rand) : rand;
                    cue.setAngle(cue.angle + offset);
                }
            }

            cue.needsRedraw = true;
            cue.moved = true;
        }

        // turnActive is cleared before startAiThread, which sets it again when the computer is
        // next.
        redrawFull = true;
        postInvalidate();
        turnActive = false;
        // The computer shows its cue again only once it has planned the next shot.
        cue.aiming = false;
        startAiThread();

        // Clearing the reference lets the next startTurn create a fresh SimulationThread.
        workers.shotThread = null;

        turnEnding = false;
    }

    /**
     * Charges a foul to the current player. In the red/yellow/black game it then gives ball in
     * hand. Against the computer, a human's foul gives ball in hand only when overrideAI is true,
     * and endTurn always passes true.
     */
    public final void registerFoul(boolean overrideAI) {
        // count the current player's foul once per turn
        if (!currentPlayer.shotCounted) {
            PlayerIndicator player = currentPlayer;
            player.foulCount++;
            player.advance();
            player.opponent.advance();
        }

        // foulCount is incremented only once per turn, however often this is called.
        currentPlayer.shotCounted = true;
        pendingTurn = true;

        if (PoolUtils.isEightBall()) {
            if (!isVsComputer() ||
                 currentPlayer.isComputer || overrideAI) {
                cueBall.inHand = true;
                // The opponent inherits the current player's turn flag along with ball in hand.
                otherPlayer.carriedTurnFlag = currentPlayer.turnFlag;
            }
        }
    }

    /**
     * Every handled event forces a full redraw and ends with invalidate. Events arriving before
     * App.ready are dropped entirely.
     */
    public final void handleTouch(MotionEvent ev) {
        if (!App.ready) return;

        touchPending = true;
        redrawFull = true;
        final float x = ev.getX(), y = ev.getY();
        boolean power = false, english = false;
        final int action = ev.getAction();
        Ball ball;

        // While a turn is running, any touch outside the aim control is ignored except ACTION_UP.
        // On a new press while isComputerTurn() is true, a wait message is shown.
        if (turnActive &&
                !settingsButton.area.contains(x, y) && action != MotionEvent.ACTION_UP) {
            if (isComputerTurn() && action == MotionEvent.ACTION_DOWN) {
                activity.runOnUiThread(new SetCountTextTask(this, currentPlayer, R.string.wait_dialog));
            }
        } else {
            long currentTime = System.currentTimeMillis();
            switch (action) {
            case MotionEvent.ACTION_DOWN: { // first event in touch sequence

                touchDownTime = currentTime;
                touchStartX = x;
                touchStartY = y;

                if (PoolUtils.fullscreen) {
                    buttonPressed = settingsButton.area.contains(x, y);
                } else {
                    buttonPressed = shootButton.area.contains(x, y) ||
                                    leftButton.area.contains(x, y) ||
                                    rightButton.area.contains(x, y) ||
                                    (hasGuideButton &&
                                    guideButton.area.contains(x, y)) ||
                                    settingsButton.area.contains(x, y);
                }

                // For example, a shorter screen side of 1080 px makes the band 32.4 px tall.
                inTopBand = y < DisplayUtils.screenMinSide * 0.03f;

                //press menu(back) button
                if (settingsButton.area.contains(x, y)) {
                    settingsButton.pressed = true;
                    menuController.populateSettings();
                }
                else if (cueBallInHand) {
                    // cueBallInHand is consumed by the first press on a ball. That press shows the
                    // line from the touched ball to its nearest pocket.
                    ball = findBallAt(x, y, Ball.BALL_RADIUS * 2, false);
                    if (ball != null) {
                        cueBallInHand = false;
                        hideBallPicker();
                        showLineToPocket(ball);
                    }
                    // The press angle is recorded so later moves rotate the cue relative to it
                    // rather than jumping.
                    cue.touchAngle = cue.angleAt(x, y);
                } else {
                    // A ball near the press is remembered for the long-press menu checked on
                    // release.
                    if (ballPickEnabled) {
                        ball = findBallAt(x, y, selectRadius, true);
                        selectedBall = isActive(ball) ? ball : null;
                    }

                    // Because findBallAt returns the nearest ball, dragging starts only when the
                    // cue ball is the closest ball within pickRadius.
                    if (cueBall.inHand && (ball = findBallAt(x, y, pickRadius, true)) != null &&
                        ball.isCueBall) {
                        draggingCueBall = true;
                        lastTouchX = x;
                        lastTouchY = y;
                    } else {
                        if (!PoolUtils.fullscreen) {
                            // A press on an idle shoot button fires the shot at once. The break
                            // leaves the switch, so the power bar and wheel are not checked.
                            if (shootButton.area.contains(x, y)) {
                                if (!shootButton.pressed) {
                                    shootButton.pressed = true;

                                    workers.requestUpdate(cue);
                                    SoundManager.playSound(4);

                                    startTurn();
                                    break;
                                }
                            }

                            if (leftButton.area.contains(x, y)) {
                                waitingForRelease = true;
                                leftButton.pressed = true;
                                break;
                            }

                            if (rightButton.area.contains(x, y)) {
                                waitingForRelease = true;
                                rightButton.pressed = true;
                                break;
                            }

                            if (hasGuideButton && guideButton.area.contains(x, y)) {
                                // The guide button toggles the aiming guide, and its pressed state
                                // mirrors whether the guide is on.
                                cue.guideOff = !cue.guideOff;

                                if (cue.guideOff) {
                                    guideButton.pressed = false;
                                    guideButton.progress = 0;
                                    break;
                                }
                                guideButton.pressed = true;
                                break;
                            }
                        }

                        // In full screen, the press height is stored so later moves set power
                        // relative to it. Otherwise the power follows the press height directly.
                        if (powerControl.barRect.contains(x, y)) {
                            PowerMeter p = powerControl;
                            if (PoolUtils.fullscreen) {
                                p.dragOffset = y;
                            } else {
                                p.setFromTouch(y, currentPlayer);
                            }
                            p.dragging = true;
                            p.touched = true;

                            workers.requestUpdate(cue);
                            SoundManager.playSound(4);
                        }
                        else {
                            // Starting a wheel drag stores the cue angle as the base that each
                            // move adds to.
                            if (PoolUtils.aimingWheel &&
                                SpinControl.touchArea.contains(x, y)) {
                                SpinControl s = aimWheel;
                                s.touchY = y;
                                s.lastY = y;
                                s.startAngle = s.cue.angle;
                                s.update();

                                s.active = true;
                            }
                            else {
                                handleCueDrag(x, y);
                            }
                        }
                    }
                }

                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                moveTime = currentTime;

                // Within 500 ms of a press, a move while the pocket line shows is treated as a cue
                // drag.
                if (lineVisible &&
                    (moveTime - touchDownTime < 500) ) {
                    handleCueDrag(x, y);
                }
                else if (draggingCueBall) {
                    ball = cueBall;

                    if (ball != null) {
                        double dx = x - lastTouchX, dy = y - lastTouchY;

                        if (ball.distanceSqTo(x, y) < dragRadiusSq) { dx *= 0.5; dy *= 0.5; }

                        final double _x = ball.posX + dx;
                        final double _y = ball.posY + dy;
                        // On the first shot, the cue ball is kept behind BoardView.leftZoneRight.
                        // The ball is also kept one pixel inside the table minus its diameter.
                        final double w = (isFirstShot() ? BoardView.leftZoneRight : BoardView.boardRight) - Ball.BALL_DIAMETER - 1;

                        // dx and dy are reused to hold the clamped target position.
                        dx = Math.min(Math.max(_x, BoardView.boardLeft + 1), w);
                        dy = Math.min(Math.max(_y, BoardView.boardTop + 1), BoardView.boardBottom - Ball.BALL_DIAMETER - 1);

                        if (BoardView.isEmptyAt(dx, dy, ball)) {
                            ball.moveTo(dx, dy);
                            cue.moved = true;

                            lastTouchX = x;
                            lastTouchY = y;
                        }
                    }
                } else if (powerControl.dragging) {
                    if (powerControl.frameRect.contains(x, y)) {
                        powerControl.setFromTouch(y, currentPlayer);
                    }
                    else {
                        if (PoolUtils.fullscreen) {
                            powerControl.setPower(0);
                        }
                        powerControl.dragging = false;
                        cue.touchAngle = cue.angleAt(x, y);
                    }

                }
                else if (aimWheel.active) {
                    english = PoolUtils.aimingWheel &&
                        SpinControl.dragArea.contains(x, y);

                    if (english) {
                        aimWheel.touchY = y;
                        aimWheel.deltaY = aimWheel.touchY - aimWheel.lastY;
                        // Three-sample moving average of the vertical drag on the aiming wheel.
                        // The index wraps at 3, so samples needs at least three slots, and N
                        // divides by its full length.
                        aimWheel.sampleIndex = (aimWheel.sampleIndex + 1) % 3;
                        aimWheel.samples[aimWheel.sampleIndex] = aimWheel.deltaY;
                        final double N = aimWheel.samples.length;
                        double sumOfY = 0;
                        for (final double num : aimWheel.samples) {
                            sumOfY += num;
                        }

                        aimWheel.deltaY = (float) (sumOfY / N);
                        // The averaged drag is divided by the wheel's sensitivity, and the result
                        // in radians is turned into degrees.
                        aimWheel.deltaAngle = aimWheel.deltaY / SpinControl.sensitivity;
                        aimWheel.deltaAngle = Math.toDegrees(aimWheel.deltaAngle);
                        aimWheel.direction = Math.signum(aimWheel.deltaAngle);

                        aimWheel.update();

                        // The step may snap to a target. A locked ball uses its locked offset. A
                        // candidate within twice the contact distance (squared, hence ×4) becomes
                        // locked along its velocity direction. Otherwise the half step is cut
                        // short at the nearest tangent angle in the drag direction.
                        if (aimWheel.deltaAngle != 0.0) {
                            double d;

                            if (aimWheel.locked != null) {
                                d = aimWheel.lockedOffset();
                            }
                            else if (aimWheel.candidate != null) {
                                Ball aim = aimWheel.cueBall;
                                Ball candidate = aimWheel.candidate;

                                if (aim.distanceSqTo(candidate.centerX, candidate.centerY) < Ball.CONTACT_DIST_SQ * 4.0) {
                                    aim = aimWheel.candidate;
                                    aimWheel.locked = aim;
                                    aimWheel.lockedAngle = PoolUtils.angleOfVector(aim.velX, aim.velY);
                                    d = aimWheel.lockedOffset();
                                } else {
                                    d = aimWheel.deltaAngle * 0.5;
                                    final double refAngle = aimWheel.cue.angle;
                                    double[] vals = CollisionFinder.tangentAngles(aimWheel.cueBall, aimWheel.candidate, Ball.SPIN_FACTOR);
                                    double e;
                                    if (vals == null) {
                                        e = aimWheel.deltaAngle * 0.5;
                                    } else {
                                        double c0 = aimWheel.angleDiff(refAngle, vals[0]);
                                        double c1 = aimWheel.angleDiff(refAngle, vals[1]);
                                        e = aimWheel.direction > 0 ? Math.min(c0, c1) : Math.max(c0, c1);
                                    }
                                    // Only a tangent nearer than the half step and not effectively
                                    // zero (1e-5) replaces it.
                                    if (Math.abs(e) < Math.abs(d) && Math.abs(e) > 0.00001) {
                                        d = e;
                                    }
                                }
                            }

                            else {
                                d = aimWheel.deltaAngle * 0.5;
                                aimWheel.offsets.clear();

                                // Tangent angles of every ball the player may aim at are gathered
                                // only when the cache is empty, so later moves reuse them.
                                if (aimWheel.angles.isEmpty()) {
                                    aimWheel.angles.clear();

                                    for (Ball b : (ArrayList<Ball>) aimWheel.cueBall.ballList) {
                                        if (b.isCueBall || b.pocketed) continue;

                                        if (aimWheel.view.canMoveBall(b)) {
                                            double[] vals = CollisionFinder.tangentAngles(aimWheel.cueBall, b, Ball.ANIM_SPEED);
                                            if (vals != null) {
                                                aimWheel.angles.add(vals[0]);
                                                aimWheel.angles.add(vals[1]);
                                            }
                                        }
                                    }
                                }

                                final double refAngle = aimWheel.cue.angle;
                                for (Double angle : aimWheel.angles) {
                                    double c = aimWheel.angleDiff(refAngle, angle);
                                    aimWheel.offsets.add(c);
                                }

                                double e = aimWheel.direction > 0 ?
                                    Collections.min(aimWheel.offsets) :
                                    Collections.max(aimWheel.offsets);
                                if (Math.abs(e) < Math.abs(d) && Math.abs(e) > 0.00001) {
                                    d = e;
                                }
                            }

                            // Each move turns the cue by at most 5 degrees, and the sign follows
                            // the drag direction. The inverted setting reverses it.
                            final double MAX_SPIN = 5.0;
                            d = (Math.abs(d) > MAX_SPIN) ? aimWheel.direction * MAX_SPIN : d;
                            d *= SpinControl.inverted ? -1 : +1;
                            aimWheel.cue.setAngle(aimWheel.startAngle + d);
                        }
                        // Each move becomes the new baseline, so the next delta is measured from
                        // here.
                        aimWheel.lastY = aimWheel.touchY;
                        aimWheel.startAngle = aimWheel.cue.angle;
                        aimWheel.totalY += aimWheel.deltaY;
                        aimWheel.deltaY = 0;
                        aimWheel.deltaAngle = 0;
                        aimWheel.direction = 0;
                    } else {
                        // Leaving the drag area releases the wheel and hands rotation back to the
                        // free-drag path.
                        aimWheel.release();

                        cue.touchAngle = cue.angleAt(x, y);
                    }
                }
                else if (!buttonPressed && !inTopBand) {
                    final CueController c = cue;
                    final double currRotation = c.angleAt(x, y);
                    final double rotationalDiff = PoolUtils.normalizeAngle(currRotation - c.touchAngle);

                    // In expert mode, aiming at a target that already has a lastHitter scales
                    // rotation by CueController.FINE_FACTOR. The power flag is reused here for that.
                    power = PoolUtils.expertMode && (c.target != null) &&
                        c.target.lastHitter != null;
                    double delta = power ? rotationalDiff * CueController.FINE_FACTOR : rotationalDiff;

                    c.sampleIndex = (c.sampleIndex + 1) % 3;
                    c.samples[c.sampleIndex] = delta;

                    final double oldMeanDeg = c.angle;
                    double meanDiff = 0;

                    final double N = c.samples.length;
                    for (final double _diff : c.samples) {
                        meanDiff += _diff;
                    }
                    meanDiff /= N;

                    c.setAngle(meanDiff + oldMeanDeg);
                    c.touchAngle = currRotation;
                } else {
                    // A press that began on a button or in the top band turns into a cue drag only
                    // after it has been held for 500 ms.
                    if (moveTime - touchDownTime > 500) {
                        inTopBand = false;
                        handleCueDrag(x, y);
                    }

                    PoolUtils.logDebug("GameView", "itm " + (moveTime - touchDownTime));
                }

                break;
            }

            case MotionEvent.ACTION_UP: { // last event in touch sequence
                upTime = currentTime;

                if (!PoolUtils.fullscreen) {
                    leftButton.pressed = false;
                    leftButton.progress = 0;

                    rightButton.pressed = false;
                    rightButton.progress = 0;

                    waitingForRelease = false;
                    shootButton.pressed = false;
                    shootButton.progress = 0;
                }

                settingsButton.pressed = false;
                settingsButton.progress = 0;

                Arrays.fill(cue.samples, 0.0);
                draggingCueBall = false;

                // Picks and taps are skipped when the release ends a power drag outside full
                // screen, or when full-screen power is above 0.017 and the shot is about to fire.
                if (!(PoolUtils.fullscreen && PowerMeter.powerFraction > 0.017) &&
                    !(!PoolUtils.fullscreen && powerControl.dragging)) {

                    if (ballPickEnabled && selectedBall != null) {
                        long pressDur = upTime - touchDownTime;
                        // Legacy mode needs a press over 1 s. Otherwise, with quickPick on, the
                        // press must be shorter than 1 s, and with it off any length qualifies.
                        // The finger must then end within the tap radius on the same ball.
                        boolean longPress = legacyMode ? pressDur > 1000 :
                            !App.quickPick || pressDur < 1000;

                        if (longPress) {
                            float dX = x - touchStartX;
                            float dY = y - touchStartY;
                            power = dY * dY + dX * dX < tapRadiusSq;

                            if (power) {
                                ball = findBallAt(x, y, selectRadius, true);
                                power = ball == selectedBall;
                            }
                        }
                    }

                    // A tap is under 200 ms and within the tap radius, and it counts only when no
                    // pocket line is showing. With the aiming wheel on, taps inside the wheel's
                    // tap area are excluded.
                    if (PoolUtils.tapToAim && !buttonPressed && (upTime - touchDownTime < 200)) {
                        float dX = x - touchStartX;
                        float dY = y - touchStartY;

                        english = (dY * dY + dX * dX < tapRadiusSq) && !lineVisible;
                        if (english) {
                            english = !PoolUtils.aimingWheel || !SpinControl.tapArea.contains(x, y);
                        }
                    }

                    // A press that is both a ball press and a tap opens the ball menu. A ball
                    // press alone aims the cue at the selected ball. A tap alone points the cue at
                    // the touch.
                    if (power && english) {
                        Dialog dlgLongTouch;

                        // longclick dialog
                        dlgLongTouch = new Dialog(activity, R.style.MyCustomTheme);
                        dlgLongTouch.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlgLongTouch.setContentView(R.layout.dialog_long_touch);

                        dlgLongTouch.findViewById(R.id.btn_lock_ball).setOnClickListener(
                                new ShotClickListener(this, x, y, dlgLongTouch));

                        dlgLongTouch.findViewById(R.id.btn_highlight_fastest_pocket).setOnClickListener(
                                new ApplyClickListener(this, dlgLongTouch));

                        dlgLongTouch.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        dlgLongTouch.setCanceledOnTouchOutside(true);

                        View container = dlgLongTouch.findViewById(R.id.dialog_longtouch_container);
                        // Measuring unconstrained gives the dialog's natural size, so it can be
                        // centred above the finger and raised two ball diameters. For example, x
                        // 500 and width 300 give a left edge of 350.
                        container.measure(0, 0);

                        final double dialogWidth = container.getMeasuredWidth();
                        final double dialogHeight = container.getMeasuredHeight();

                        Window window = dlgLongTouch.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams wmlp = window.getAttributes();
                            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
                            wmlp.x = (int) (x - (dialogWidth / 2));
                            wmlp.y = (int) (y - dialogHeight - (Ball.BALL_DIAMETER * 2));
                        }
                        dlgLongTouch.show();
                    } else if (power) {
                        cue.setCueBall(selectedBall);
                    } else if (english) {
                        cue.pointAt(x, y);
                    }
                }

                // Releasing the power bar in full screen fires the shot when power exceeds 0.017
                // and resets it otherwise. Outside full screen, the chosen power is saved as
                // "strength_ratio".
                if (powerControl.dragging) {
                    if (PoolUtils.fullscreen) {
                        if (PowerMeter.powerFraction > 0.017) {
                            startTurn();
                        } else {
                            powerControl.setPower(0);
                        }
                    }
                    else {
                        PoolUtils.prefsEditor.putFloat("strength_ratio", PowerMeter.powerFraction);
                        PoolUtils.prefsEditor.apply();
                    }

                    powerControl.dragging = false;
                }

                if (aimWheel.active) {
                    aimWheel.release();
                }
                break;
            }
            }
        }

        // Full invalidate after every handled event, so touch feedback appears at once.
        invalidate();
    }

    /**
     * The same profile feeds the pocket variant and the shot evaluation, so they stay in step.
     */
    public void setDifficulty(app.billiard.GameMode difficulty) {
        difficultyState = new AiProfile(difficulty);
        Pocket.applyVariant(difficultyState);

        ShotEvaluation.difficulty = difficulty;
    }

    /**
     * turnEndTime feeds getVictoryDlgDelay. turnEnding is true only during the pause.
     */
    public final void waitBeforeEndTurn() throws InterruptedException {
        turnEndTime = System.currentTimeMillis();
        turnEnding = true;
        Thread.sleep(getDurBeforeEndTurn());
        turnEnding = false;
    }

    /**
     * A pot keeps the turn only if no foul was already counted this shot. Either way, the player's
     * miss count resets.
     */
    public final void keepTurn() {
        if (!currentPlayer.shotCounted) pendingTurn = false;

        currentPlayer.scored = true;
        currentPlayer.missCount = 0;
    }

    /**
     * Skipped only when the options panel is open and the activity has not resumed. The ball is
     * placed with its position offset by one radius, so it sits over the pocket's centre, and then
     * its pocket path is planned.
     */
    public final void pocketPickedBall() {
        if (menuController.panelMode != 0 && activity.resumeCount <= 0) return;

        if (pickedBall != null && targetPocket != null) {
            Ball ball = pickedBall;
            Pocket target = targetPocket;
            // A placed ball counts as pocketed in the target pocket, with itself as lastHitter, so
            // scoring treats it like a real pot.
            ball.pocketed = true;
            ball.disabled = ball.pocketed;
            ball.pocket = target;
            ball.moveTo(target.posX - Ball.BALL_RADIUS, target.posY - Ball.BALL_RADIUS);
            ball.endsTurn = true;
            ball.game.currentPlayer.isBlocking = true;
            ball.lastHitter = ball;
            ball.planPocketPath();
        }
    }

    /**
     * Initializes a new game.
     */
    public final void restartGame(GameMode mode) {
        PoolUtils.logInfo("GameView", "restartGame");
        setMode(mode);

        workers.stopThreads();

        if (ballBitmaps.length != (PoolUtils.isEightBall() ?
                eightBallIds : BitmapUtils.ballResIds).length)
        {
            loadBallBitmaps();
            PoolUtils.logWarning("GameView", "e01");
        }

        balls = new ArrayList<>();
        double[] start = cueSpot = BoardView.dotPositions[0];

        Ball cue0 = new Ball(this, ballBitmaps[0], start, 0, 0);
        balls.add(cue0);

        if (PoolUtils.isEightBall()) {
            // Rack order by spot. After at least one win, every third game mirrors it so ball n
            // becomes 16-n, with the 8 kept in place. For example, ball 1 becomes 15 and ball 9
            // becomes 7.
            final int[] realistic8PoolOrder = {1, 9, 2, 3, 8, 10, 11, 4, 12, 5, 6, 13, 14, 7, 15};
            final boolean flipName = (gamesWon <= 0);
            final boolean mirroredLayout = (gameCount % 3 == 0) && (!flipName);

            for (int i = 0; i < 15; i++) {
                int ballName = realistic8PoolOrder[i];

                if (mirroredLayout && ballName != 8) {
                    ballName = 16 - ballName;
                }

                int category;
                // Category 1 is balls 1 to 7, 2 is 9 to 15, 3 is the 8, and it indexes the bitmap
                // loaded from eightBallIds.
                if (ballName >= 1 && ballName <= 7) {
                    category = 1;
                } else if (ballName >= 9 && ballName <= 15) {
                    category = 2;
                } else if (ballName == 8) {
                    category = 3;
                } else {
                    category = 0;
                }
                balls.add(new Ball(this, ballBitmaps[category],
                        BoardView.dotPositions[i + 1], ballName, category));
            }
        }
        else {
            // In the other games ball i takes bitmap i and spot i, with the fixed category -300.
            for (int i = 1, max = getNumBalls(); i <= max; i++) {
                balls.add(new Ball(this, ballBitmaps[i],
                    BoardView.dotPositions[i], i, -300));
            }
        }

        // Reorder only when there are 16 balls. cueBall is taken from index 0 afterwards, so
        // cushionOrder[0] has to select the cue ball.
        if (balls.size() < 16) {
            PoolUtils.logWarning("GameView", "e02");
        } else {
            final ArrayList<Ball> ordered = new ArrayList<>();

            for (int i = 0; i < 16; i++) {
                int order = CollisionFinder.cushionOrder[i];
                ordered.add(balls.get(order));
            }

            balls.clear();
            balls.addAll(ordered);
        }

        for (Ball ball : balls) {
            // Every ball shares this one list, so later changes to balls are seen through
            // ballList.
            ball.ballList = balls;
        }

        // The shadow image is shared by every ball through a static field.
        Ball.SHADOW_BITMAP = cursorBitmap;
        cue = new CueController(this, cueBitmap);

        if (guideButton != null) {
            cue.guideOff = !guideButton.pressed;
        }

        aimGuide = new AimGuide(this);
        powerControl = new PowerMeter(this, cue, cueBitmap, arrowBitmap);
        aimWheel = new SpinControl(this, cue, wheelBitmap);

        cueBall = balls.get(0);
        cue.setCueBall(cueBall);

        // The black is looked up after reordering so the reference matches the list.
        if (PoolUtils.isEightBall()) eightBall = getBlack8();

        gameEnded = false;
        gameDuration = 0;

        gameStartTime = System.currentTimeMillis();
        gameCount++;
        playerWon = false;
        showVictory = false;
        paused = false;
        aiTask = null;
        playerOne = null;
        playerTwo = null;
        currentPlayer = null;
        otherPlayer = null;
        pendingTurn = true;

        leftLabel.clearAnimation();
        leftLabel.setVisibility(View.INVISIBLE);
        rightLabel.clearAnimation();
        rightLabel.setVisibility(View.INVISIBLE);

        turnEnding = false;
        tipShown = false;
        cueBallInHand = false;
        lineVisible = false;
        pickedBall = null;
        targetPocket = null;
        ballPickEnabled = false;
        cueBall.inHand = true;
        draggingCueBall = false;
        // The next shot is the break.
        CollisionFinder.breakPending = true;

        legacyMode = App.isLegacy && !PoolUtils.fullscreen;
        touchPending = false;
        waitingForRelease = false;
        redrawFull = true;
        turnActive = false;
        hideBallPicker();

        FrameTimer t = frameTimer;
        t.previous = 0;
        t.last = 0;
        t.frames = 1;
        t.average = 15;

        // The 15 ms starting average gives a step of 0.095625 until real frame times arrive.
        Ball.TIME_STEP = t.average * 0.006375;

        if (modeSet) {
            final int speed = PoolUtils.gameSpeedFor(mode);
            Ball.setDifficulty(speed);
            table.refreshLayout(speed);
            // The blocker lists Ball.updatePhysics searches: a ball whose ballList is targetKey
            // meets the cushions and the balls (selectedHits), any other the cushions and the
            // ghosts (normalHits).
            BoardView b = table;
            b.targetKey = b.game.balls;
            b.hitList.clear();

            // Each ball's ghost is collected so non-target balls collide with ghosts instead of
            // real balls.
            for (Ball ball : (ArrayList<Ball>) b.targetKey) {
                b.hitList.add(ball.ghostAfter);
            }

            b.selectedHits.clear();
            b.selectedHits.addAll(b.allSegments);
            b.selectedHits.addAll(b.targetKey);

            b.normalHits.clear();
            b.normalHits.addAll(b.allSegments);
            b.normalHits.addAll(b.hitList);

            playerOne = new PlayerIndicator(false, leftLabel, true,
                    balls, this);
            playerTwo = new PlayerIndicator(isVsComputer(), rightLabel,
                    false, balls, this);

            currentPlayer = playerOne;
            otherPlayer = playerTwo;
            // Each player refers to the other, which registerFoul relies on when it updates stats.
            playerOne.opponent = playerTwo;
            playerTwo.opponent = playerOne;

            if (this.isVsComputer()) {
                // With firstMove 1 the computer (playerTwo) always breaks. With firstMove 2 the
                // first game is random and each restart alternates. For example, true, false, true
                // means the computer breaks in games 1 and 3.
                switch (PoolUtils.firstMove) {
                case 1:
                    swapPlayers();
                    break;

                case 2:
                    if (startCount++ == 0) {
                        startFirst = Math.random() > 0.5;
                    } else {
                        startFirst = !startFirst;
                    }

                    if (startFirst) swapPlayers();
                    break;
                }

                // Only games against the computer get an AI shooter, and it plays as playerTwo.
                aiTask = new AiShooter(this, playerTwo);

                startAiThread();
            }

            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.bringToFront();

            if (multiplayer) {
                PlayerIndicator p = currentPlayer;

                p.label.setText(p.nameRes);
                p.label.setTextColor(p.color);
                p.layoutLabel();
                blinkLabel(currentPlayer.label);
            }

            currentPlayer.turnFlag = true;
            currentPlayer.lastMillis = System.currentTimeMillis();

            // The tutorial runs at most twice across launches, counted under "nShowTutorial". For
            // example, a stored 0 shows it and stores 1, and a stored 2 stops it for the rest of
            // the process.
            if (!tutorialShown && PoolUtils.fullscreen) {
                final int timesShown = PoolUtils.prefs.getInt("nShowTutorial", 0);
                final boolean shownTutorialTwice = timesShown >= 2;

                tutorialShown = shownTutorialTwice;
                showTutorial = !shownTutorialTwice;

                if (!shownTutorialTwice) {
                    PoolUtils.putIntPref("nShowTutorial", timesShown + 1);
                }
            }
            else {
                showTutorial = false;
            }
        }

        invalidate();
    }

    /**
     * Picks the pocket nearest the ball by squared distance and draws a line from the ball's
     * centre to it. After the delay, pocketPickedBall moves the ball into that pocket.
     */
    public final void showLineToPocket(Ball ball) {
        lineVisible = true;
        pickedBall = ball;

        final BoardView t = table;
        Pocket target = (Pocket) t.pockets.get(0);
        double distSq = Double.MAX_VALUE;

        for (Pocket pocket : (ArrayList<Pocket>) t.pockets) {
            double d = ball.distanceSqTo(pocket.posX, pocket.posY);
            if (d < distSq) {
                distSq = d;
                target = pocket;
            }
        }

        targetPocket = target;

        lineStartX = (float) pickedBall.centerX;
        lineStartY = (float) pickedBall.centerY;

        lineEndX = (float) targetPocket.posX;
        lineEndY = (float) targetPocket.posY;
        postInvalidate();

        // 1.2 s after the line is shown, pocketPickedRunnable puts the ball in its pocket.
        handler.postDelayed(pocketPickedRunnable, 1200);
    }

    /**
     * Starts the AI thread on the computer's turn unless the game is over,
     * and marks the turn active while that thread runs.
     */
    public final void startAiThread() {
        PhysicsThreadManager w = workers;
        AiShooter task = this.aiTask;
        boolean computerTurn = isComputerTurn();
        boolean over = this.gameEnded;

        // isComputerTurn() is true when the current player has the computer flag set. Only one AI
        // thread is started at a time, and it is never started after gameEnded.
        if (computerTurn && !over) {
            Thread ai = w.aiThread;
            if (ai == null || !ai.isAlive()) {
                // The AI paces itself on the thread that runs it.
                (w.aiThread = task.delayer = new PausableThread(task.handler)).start();
                turnActive = true;
                return;
            }
        }

        // Covers an AI thread that is already running on the computer's turn, so turnActive still
        // blocks touches while it plays.
        Thread ai = workers.aiThread;
        if (ai == null ||
            !ai.isAlive() || !isComputerTurn()) return;

        turnActive = true;
    }

    /**
     * In legacy mode a touch inside the canvas points the cue straight at it. Otherwise only the
     * touch angle is recorded, so later moves rotate the cue relative to it.
     */
    public final void handleCueDrag(float x, float y) {
        if (legacyMode) {
            if (x >= 0) {
                boolean bX = x <= BoardView.originX + BoardView.canvasWidth;

                boolean bY = y >= 0 &&
                    y <= BoardView.originY + BoardView.canvasHeight;

                if (bX && bY) {
                    cue.pointAt(x, y);
                    return;
                }
            }
        }

        cue.touchAngle = cue.angleAt(x, y);
    }
}
