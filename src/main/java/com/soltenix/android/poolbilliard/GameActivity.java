/*
 * Runs the pool game as one Android activity. onCreate sets up the window and the content root.
 * onResume does one-time app setup from shared preferences, then builds the ad manager, thread
 * manager, options panel and game view once per instance, and either starts a startup worker
 * thread or calls setupGameLayout directly. setupGameLayout writes screen positions into static
 * fields of DisplayUtils, Ball and SpinControl, decodes scaled bitmaps, and restarts the game.
 * onPause, onStop and onDestroy undo this through the static state shared in App, PoolUtils,
 * SoundManager and AdManager, so the order of lifecycle calls matters.
 */
package com.soltenix.android.poolbilliard;

import tasks.ConfigRequest;

import R.ActivityTask;
import R.GameMode;
import R.GameView;

import ui.AimControl;
import ui.TouchButton;

import app.ads.AdManager;
import app.ads.DisplayUtils;
import app.ads.PhysicsThreadManager;
import app.ads.PoolUtils;
import app.ads.PrefsSnapshot;

import app.billiard.SimulationThread;

import app.billiards.ball.Ball;

import app.game.controls.BoardView;
import app.game.controls.MenuClickListener;
import app.game.controls.OptionsPanel;
import app.game.controls.PowerMeter;
import app.game.controls.SpinControl;
import app.game.controls.TaskRunnable;

import com.google.android.play.core.review.ReviewInfo;

import audio.SoundKeepAlive;
import audio.SoundManager;

import graphics.BitmapUtils;

import app.util.NetworkUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.soltenix.android.poolbilliard.utils.App;
import com.google.android.gms.internal.ads.Ad;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Locale;

public class GameActivity extends Activity {

    /**
     * Static, so the preference, label and rule setup in onResume runs once per process; a
     * recreated activity skips it.
     */
    public static boolean appSetupDone;

    /**
     * Incremented in resumeActivity and decremented in onPause, so it is 1 while resumed and 0
     * otherwise; initOnCreate resets it to 0. Volatile so other threads see the latest value.
     */
    public volatile int resumeCount;

    public ViewGroup rootView;
    public GameView gameView;
    public PhysicsThreadManager controller;
    public OptionsPanel menuController;
    public AdManager adManager;
    public ReviewInfo reviewInfo;
    /**
     * hasSpecialState is set only by setReviewInfo; isVisible becomes true after the first init in
     * onResume and gates the back key; isFreshStart is true when onCreate got no saved state
     * bundle.
     */
    public boolean hasSpecialState, isVisible, isFreshStart;
    public int screenOffTimeout;
    public View contentView;

    /**
     * While UNKNOWN, setupGameLayout shows the main panel, and onResume skips restoring a game in
     * progress.
     */
    public GameMode gameStatus = GameMode.UNKNOWN;
    /**
     * needsLayout limits the layout and bitmap work in setupGameLayout to one run per instance;
     * onCreate sets needsInit so that onResume builds the controllers and views once.
     */
    public boolean needsLayout = true, needsInit;

    public Thread worker;
    /**
     * Runs on the worker thread named runW, which onResume starts instead of calling
     * setupGameLayout when canShowAd is true.
     */
    public final ActivityTask workerTask = new ActivityTask(this, 0);
    public boolean cleanedUp = false;
    /**
     * canShowAd needs this to be below 500.
     */
    public long startupWaitMillis = 0;
    public boolean hasPendingRestart = false;
    public boolean rebuildOnResume = false;
    /**
     * Both handlers come from App.getMainHandler. setScreenKeepOn posts screenTimeoutTask on
     * screenHandler.
     */
    public final Handler screenHandler = App.getMainHandler();
    public final ActivityTask screenTimeoutTask = new ActivityTask(this, 3);
    public final Handler handler = App.getMainHandler();

    /**
     * Returns a one-character string whose char code is base plus offset; for example, base 65 and
     * offset 1 give "B".
     */
    public static String charFromOffset(int base, int offset) {
        return String.valueOf((char) (base + offset));
    }

    public static String buildName() {
        // Joins six characters, each built by charFromOffset from a falling base and its own
        // offset.
        return charFromOffset(99, 3) + charFromOffset(98, 7) + charFromOffset(97, 13) + charFromOffset(96, 9) + charFromOffset(95, 20) + charFromOffset(94, 10);
    }

    /**
     * Stops background work, sets App.shuttingDown (which makes canShowAd false from then on), and
     * starts sound release. A Throwable from starting the release thread is logged, so the rest of
     * cleanUp still runs.
     */
    public final void cleanUp() {
        menuController.cancelCallbacks();
        if (worker != null && worker.isAlive()) worker.interrupt();
        if (App.workerThread != null) App.workerThread.interrupt();
        App.shuttingDown = true;
        try {
            // A new RS thread starts only if no earlier release thread is still alive, so repeated
            // cleanUp calls do not run two at once.
            if (SoundManager.releaseSoundsThread == null || !SoundManager.releaseSoundsThread.isAlive()) {
                SoundManager.releaseSoundsThread = new Thread(SoundManager.releaseSoundsTask, "RS");
                SoundManager.releaseSoundsThread.start();
            }
        } catch (Throwable t) {
            PoolUtils.logException("BilliardApp", t);
        }
        // Ad state is cleared only when finishing; a stop or destroy that is not finishing keeps
        // the interstitial.
        if (isFinishing()) {
            AdManager adManager = this.adManager;
            PoolUtils.logNotice("AdUtils", "cleanUpOnFinish");
            PoolUtils.logNotice("AdUtils", "destroyAds");
            adManager.interstitialAd = null;
            adManager.cancelLoadTimeout();
            AdManager.adShowing = false;
            adManager.adLoading = false;
        }
        // onDestroy reads this, so cleanUp does not run again after onStop has already run it
        // while finishing.
        cleanedUp = true;
    }

    /**
     * True only for a fresh start on the first launch after install, before shutdown is flagged,
     * while startupWaitMillis is under 500 and the device is online. onResume uses it twice: to
     * choose between the worker thread and a direct layout, and to skip setupInterstitial. Once
     * App.shuttingDown is set, for example by cleanUp or the back key, it returns false.
     */
    public final boolean canShowAd() {
        return isFreshStart && App.firstLaunch && !App.shuttingDown && startupWaitMillis < 500L && NetworkUtils.isOnline(this);
    }

    /**
     * onCreate calls this first. requestWindowFeature must run before any content is set, so it
     * comes before super.onCreate and before onCreate's setContentView.
     */
    public final void initOnCreate(Bundle savedInstanceState) {
        PoolUtils.logDebug("GameActivity", "onCreate");
        App.finishing = false;
        // The context is filled only if still unset, with the base context as fallback when the
        // application context is null.
        if (App.appContext == null) {
            App.appContext = getApplicationContext();
            if (App.appContext == null) App.appContext = getBaseContext();
        }
        resumeCount = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the click listener; a null view is ignored.
     */
    public void disableButton(View btn) {
        if (btn != null) btn.setOnClickListener(null);
    }

    /**
     * onResume calls this first. contentView must be found before setScreenKeepOn, because that
     * method calls setKeepScreenOn on it.
     */
    public final void resumeActivity() {
        PoolUtils.logDebug("GameActivity", "onResume");
        super.onResume();
        resumeCount++;
        contentView = findViewById(android.R.id.content);
        try {
            // If the lookup fails, the timeout is 0, so setScreenKeepOn later keeps the screen on
            // for the full 120000 ms.
            screenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
        } catch (Throwable ignored) {
            screenOffTimeout = 0;
        }
        setScreenKeepOn(true);
        // finish, finishAffinity and onStop also write this flag.
        App.finishing = isFinishing();
    }

    /**
     * Layout of the game widgets
     */
    public final void setupGameLayout() {
        // The layout block runs once per instance; later calls only restart the game and reset the
        // menu below.
        if (needsLayout) {
            needsLayout = false;
            GameView view = this.gameView;
            // The board is created before the BoardView static geometry is read in the next lines.
            view.table = new BoardView(view);
            int left = (int) BoardView.originX;
            int top = (int) BoardView.originY;
            int right = (int) BoardView.canvasWidth + left;
            int bottom = (int) BoardView.canvasHeight + top;
            double scale = DisplayUtils.unitScale;
            int marginX = (int) (20.0 * scale);
            int marginY = (int) (scale * 12.0);
            // With is_fullscreen on, the play area has no left or top inset, but the
            // right and bottom margins still apply. At scale 2 the margins are 40 and 24 px.
            int insetX = PoolUtils.fullscreen ? 0 : marginX;
            int insetY = PoolUtils.fullscreen ? 0 : marginY;
            // dirtyRect is the board rectangle shrunk by the insets, and its size becomes
            // viewWidth and viewHeight. For example, a board from 0 to 1000 wide at scale 1, not
            // fullscreen, gives left 20, right 980 and width 960.
            view.viewWidth = (view.dirtyRect = new Rect(left + insetX, top + insetY, right - marginX, bottom - marginY)).width();
            view.viewHeight = view.dirtyRect.height();

            // positions of the on-screen buttons
            double uiScale = DisplayUtils.ratioByDevice;
            // At unitScale 2 and device ratio 1, the shoot button is 200 px square.
            DisplayUtils.buttonSize = 100.0 * DisplayUtils.unitScale * uiScale;
            double margin = DisplayUtils.unitScale * 15.0;
            double boardRight = BoardView.originX + BoardView.canvasWidth;
            // The gap is 30% of the space left of the board's right edge after the button, and
            // never less than the margin. At scale 1, with a screen width of 1920, boardRight 1500
            // and button 200, the gap is 66 and shootButtonX is 1654.
            double gap = Math.max(margin, (DisplayUtils.screenMaxSide - boardRight - DisplayUtils.buttonSize) * 0.3);
            DisplayUtils.shootButtonX = DisplayUtils.screenMaxSide - DisplayUtils.buttonSize - gap;
            // The shoot button's bottom edge sits one margin above the bottom of the short screen
            // side.
            DisplayUtils.shootButtonY = DisplayUtils.screenMinSide - DisplayUtils.buttonSize - margin;
            DisplayUtils.iconScale = PoolUtils.fullscreen ? 0.3 : 0.5;
            double iconSize = DisplayUtils.iconScale * 96.0 * uiScale * DisplayUtils.unitScale;
            // Bottom icons sit half a margin above the screen bottom, or a full margin when
            // wideBottomMargin is set. In fullscreen they touch the bottom edge.
            double buttonY = DisplayUtils.screenMinSide - iconSize - (!DisplayUtils.wideBottomMargin ? margin * 0.5 : margin);
            if (PoolUtils.fullscreen) {
                buttonY = DisplayUtils.screenMinSide - iconSize;
            }
            DisplayUtils.leftButtonY = buttonY;
            DisplayUtils.rightButtonY = buttonY;
            if (PoolUtils.fullscreen) {
                // In fullscreen the right button is three icon widths left of the frame's right
                // edge, and the left button four icon widths further left. With screen 1920, frame
                // 40 and icon 50, right is 1730 and left is 1530.
                DisplayUtils.leftButtonX = (DisplayUtils.rightButtonX = DisplayUtils.screenMaxSide - BoardView.frame - 3.0 * iconSize) - iconSize * 4.0;
                // The settings icon goes one icon width in from the board's framed left edge,
                // level with the board top.
                DisplayUtils.settingsButtonX = iconSize * 1.0 + (BoardView.originX + BoardView.frame);
                DisplayUtils.settingsButtonY = BoardView.originY;
            } else {
                double leftX = 414.0 * DisplayUtils.unitScale;
                DisplayUtils.leftButtonX = leftX;
                // The spacing is 130 × scale. The guide button sits one spacing left of the left
                // button (284 × scale), and the aim control 0.9 spacing further left (167 ×
                // scale).
                double spacing = (DisplayUtils.rightButtonX = 544.0 * DisplayUtils.unitScale) - leftX;
                DisplayUtils.settingsButtonX = (DisplayUtils.guideButtonX = leftX - spacing) - spacing * 0.9;
                DisplayUtils.settingsButtonY = DisplayUtils.guideButtonY = DisplayUtils.rightButtonY;
            }
            // The power bar is centred under the shoot button: the button's centre x minus half of
            // spacing40.
            DisplayUtils.powerBarX = DisplayUtils.buttonSize * 0.5 + DisplayUtils.shootButtonX - DisplayUtils.spacing40 * 0.5;
            double barTop = DisplayUtils.powerBarTop = BoardView.originY + BoardView.inset;
            // The bar spans from the board top plus its inset down to half a button above the
            // shoot button's top.
            DisplayUtils.powerBarHeight = DisplayUtils.shootButtonY - DisplayUtils.buttonSize * 0.5 - barTop;

            Resources resources = view.getResources();
            double iconBase = DisplayUtils.unitScale;
            double iconFactor = DisplayUtils.iconScale * uiScale;
            // The cursor is decoded at about 0.95 by 0.59 ball diameters (the factors times 1.5).
            Bitmap cursor = BitmapUtils.decodeScaledResource(resources, 2131099673, Ball.BALL_DIAMETER * 0.6354166666666666 * 1.5,
                    Ball.BALL_DIAMETER * 0.3958333333333333 * 1.5);
            // The Ball draw values come from the cursor size. A 100×60 cursor gives offsets 10 and
            // 54 and scales 20 and 10.8.
            Ball.DRAW_OFFSET_X = cursor.getWidth() * 0.1;
            Ball.DRAW_OFFSET_Y = cursor.getHeight() * 0.9;
            Ball.DRAW_SCALE_X = Ball.DRAW_OFFSET_X * 2.0;
            Ball.DRAW_SCALE_Y = Ball.DRAW_OFFSET_Y * 0.2;
            view.cursorBitmap = cursor;
            double radius = Ball.BALL_RADIUS;
            double arrowGap = radius * 0.2;
            Bitmap arrow = BitmapUtils.decodeScaledResource(resources, 2131099653, 0.6 * Ball.BALL_DIAMETER, Ball.BALL_DIAMETER * 0.3);
            int arrowWidth = arrow.getWidth();
            int arrowHeight = arrow.getHeight();
            // Index order matches offsets below: original (above the ball), vertically flipped
            // (below), rotated 90 (right), rotated 270 (left).
            Bitmap[] arrows = {arrow, BitmapUtils.flipVertical(arrow), BitmapUtils.rotate(arrow, 90.0F), BitmapUtils.rotate(arrow, 270.0F)};
            double[][] offsets = new double[4][2];
            view.arrowOffsets = offsets;
            // along centres each arrow on the ball: radius minus half the arrow width. With radius
            // 20, gap 4 and a 24×12 arrow, along is 8, before is -16 and after is 44.
            double along = radius - arrowWidth * 0.5;
            offsets[0][0] = along;
            double before = offsets[0][1] = -arrowGap - arrowHeight;
            offsets[1][0] = along;
            double after = offsets[1][1] = radius * 2.0 + arrowGap;
            offsets[2][0] = after;
            offsets[2][1] = along;
            offsets[3][0] = before;
            offsets[3][1] = along;
            view.arrowBitmaps = arrows;
            double markerWidth = 0.25 * iconBase;
            // The cue marker is scaled by factors 0.25 and 0.2 of unitScale.
            view.cueBitmap = BitmapUtils.decodeScaledByFactor(resources, 2131099708, markerWidth, iconBase * 0.20000000298023224);

            // size and position of the aiming wheel
            if (PoolUtils.fullscreen) {
                // The wheel's vertical limit is 30% of the short screen side.
                double limit = DisplayUtils.screenMinSide * 0.30000001192092896;
                double frame = BoardView.frame;
                // In fullscreen the aiming wheel's inset is the smaller of 0.9 of the frame and
                // the room left within 30% of the screen height.
                float inset = (float) Math.min(frame * 0.8999999761581421, (float) (limit - frame));
                float spinTop = (float) (BoardView.frame + inset);
                // spinTop cancels out, so height is innerHeight minus twice the inset. With
                // innerHeight 600 and inset 36, height is 528 and halfHeight is 264.
                SpinControl.halfHeight = (SpinControl.height = (float) (spinTop + BoardView.innerHeight - inset * 2.0F) - spinTop) * 0.5F;
                SpinControl.top = spinTop;
                SpinControl.width = (float) (BoardView.inset * 0.7636363636363637 * 1.02);
            } else {
                double maxWidth = (float) (DisplayUtils.spacing40 * 0.8);
                float power = PowerMeter.powerFraction;
                // The wheel is compact when 0.8 × spacing40 is more than half the gap between the
                // board's right edge and the power bar. Compact clamps the width to the rail
                // (about 0.687 × inset) and the height to the smaller of half the board and 0.9 ×
                // innerHeight.
                SpinControl.compact = maxWidth > (DisplayUtils.powerBarX - (BoardView.originX + BoardView.canvasWidth)) * 0.5;
                double railWidth = (float) (BoardView.inset * 0.7636363636363637 * 0.9);
                SpinControl.width = (float) (SpinControl.compact ? Math.min(maxWidth, railWidth) : maxWidth);
                double halfBoard = BoardView.canvasHeight * 0.5;
                SpinControl.halfHeight = (SpinControl.height = (float) (SpinControl.compact ? Math.min(halfBoard, BoardView.innerHeight * 0.9) : halfBoard)) * 0.5F;
                // This centres the wheel vertically on the board.
                SpinControl.top = (float) ((BoardView.canvasHeight - SpinControl.height) * 0.5 + BoardView.originY);
            }
            SpinControl.init();
            (SpinControl.borderPaint = new Paint()).setColor(Color.argb(100, 0, 0, 0));
            SpinControl.borderPaint.setAntiAlias(true);
            SpinControl.borderPaint.setStyle(Paint.Style.STROKE);
            // The stroke is 1% of the wheel height and at least 1 px, with round caps from 10 px.
            // A height of 400 gives a 4 px square-capped stroke and a borderInset of 4.8.
            float strokeWidth = Math.max(SpinControl.height * 0.01F, 1.0F);
            SpinControl.borderPaint.setStrokeCap(strokeWidth >= 10.0F ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
            SpinControl.borderPaint.setStrokeWidth(strokeWidth);
            SpinControl.borderInset = strokeWidth * 1.2F;
            float width = SpinControl.width;
            // The dot and ring radii are fixed fractions of the wheel width.
            SpinControl.dotRadius = 0.11F * width;
            SpinControl.innerRadius = 0.19F * width;
            SpinControl.outerRadius = 0.21F * width;
            float height = SpinControl.height;
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            int[] colors = {Color.BLACK, Color.argb(255, 180, 180, 180), Color.BLACK};
            float[] stops = {0.0F, 0.5F, 1.0F};
            Shader.TileMode mode = Shader.TileMode.CLAMP;
            // A vertical black-grey-black gradient over the full height shades the wheel face.
            paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, height, colors, stops, mode));
            Bitmap spin = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(spin);
            float corner = 0.25F * width;
            // fall back to older drawing calls where the newer ones are missing
            if (BitmapUtils.floatRoundRectAvailable) {
                try {
                    canvas.drawRoundRect(0.0F, 0.0F, width, height, corner, corner, paint);
                } catch (NoSuchMethodError e) {
                    BitmapUtils.floatRoundRectAvailable = false;
                    RectF rect = new RectF(0.0F, 0.0F, width, height);
                    if (BitmapUtils.rectFRoundRectAvailable) {
                        try {
                            canvas.drawRoundRect(rect, corner, corner, paint);
                        } catch (NoSuchMethodError e1) {
                            BitmapUtils.rectFRoundRectAvailable = false;
                            canvas.drawRect(rect, paint);
                        }
                    } else {
                        canvas.drawRect(rect, paint);
                    }
                }
            } else {
                RectF rect = new RectF(0.0F, 0.0F, width, height);
                if (BitmapUtils.rectFRoundRectAvailable) {
                    try {
                        canvas.drawRoundRect(rect, corner, corner, paint);
                    } catch (NoSuchMethodError e) {
                        BitmapUtils.rectFRoundRectAvailable = false;
                        canvas.drawRect(rect, paint);
                    }
                } else {
                    canvas.drawRect(rect, paint);
                }
            }
            int[] edgeColors = {Color.BLACK, Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK};
            float[] edgeStops = {0.0F, 0.15F, 0.85F, 1.0F};
            // A horizontal gradient darkens the outer 15% on the left and right.
            paint.setShader(new LinearGradient(0.0F, 0.0F, width, 0.0F, edgeColors, edgeStops, mode));
            // When only square rectangles can be drawn, corner is zeroed so the edge shading
            // covers the full height; otherwise the top and bottom corner bands stay unshaded.
            if (!BitmapUtils.floatRoundRectAvailable && !BitmapUtils.rectFRoundRectAvailable) {
                corner = 0.0F;
            }
            canvas.drawRect(0.0F, corner, width, height - corner, paint);
            view.wheelBitmap = spin;

            double buttonIcon = iconBase * iconFactor;
            view.arrowBitmap = BitmapUtils.decodeScaledByFactor(resources, 2131099654, buttonIcon, buttonIcon);
            // Shoot, left and right bitmaps are decoded only outside fullscreen; guide bitmaps
            // only for legacy installs.
            if (!PoolUtils.fullscreen) {
                double shootSize = markerWidth * uiScale;
                view.shootBitmap = BitmapUtils.decodeScaledByFactor(resources, 2131099684, shootSize, shootSize);
                view.leftBitmap = BitmapUtils.decodeScaledByFactor(resources, 2131099745, buttonIcon, buttonIcon);
                view.rightBitmap = BitmapUtils.decodeScaledByFactor(resources, 2131099746, buttonIcon, buttonIcon);
                if (App.isLegacy && !PoolUtils.fullscreen) {
                    view.guideOnBitmap = BitmapUtils.decodeScaledByFactor(resources, 2131099651, buttonIcon, buttonIcon);
                    view.guideOffBitmap = BitmapUtils.decodeScaledByFactor(resources, 2131099652, buttonIcon, buttonIcon);
                }
            }
            int settingsRes = PoolUtils.fullscreen ? 2131099739 : 2131099738;
            // The settings icon is half the button icon in fullscreen and a quarter of it
            // otherwise.
            double settingsSize = buttonIcon / (PoolUtils.fullscreen ? 2.0 : 4.0);
            view.settingsBitmap = BitmapUtils.decodeScaledByFactor(resources, settingsRes, settingsSize, settingsSize);
            System.gc();
            // The settings button is built in every mode. In fullscreen the shoot, left, right and
            // guide buttons are not built here.
            view.settingsButton = new AimControl(null, view.settingsBitmap, DisplayUtils.settingsButtonX, DisplayUtils.settingsButtonY, true);
            if (!PoolUtils.fullscreen) {
                view.shootButton = new TouchButton(null, view.shootBitmap, DisplayUtils.shootButtonX, DisplayUtils.shootButtonY, true);
                view.leftButton = new TouchButton(null, view.leftBitmap, DisplayUtils.leftButtonX, DisplayUtils.leftButtonY, true);
                view.rightButton = new TouchButton(null, view.rightBitmap, DisplayUtils.rightButtonX, DisplayUtils.rightButtonY, true);
                boolean extra = App.isLegacy && !PoolUtils.fullscreen;
                view.hasGuideButton = extra;
                if (extra) {
                    view.guideButton = new TouchButton(view.guideOnBitmap, view.guideOffBitmap, DisplayUtils.guideButtonX, DisplayUtils.guideButtonY, false);
                }
            }
            // The ball picker is bound only when banners are enabled and a picker exists.
            if (App.bannersEnabled) {
                Ad ad = view.ballPicker;
                if (ad != null) {
                    ad.bindPicker();
                }
            }
            view.finishLayout();
        }
        // This runs on every call: the game restarts in gameStatus and the menu panel is removed.
        // UNKNOWN also shows the main panel.
        gameView.restartGame(gameStatus);
        menuController.removePanel();
        if (gameStatus == GameMode.UNKNOWN) menuController.showMainPanel();
    }

    @Override
    public final void finish() {
        // Sets App.finishing before the framework begins tearing down.
        App.finishing = true;
        super.finish();
    }

    @Override
    public final void finishAffinity() {
        App.finishing = true;
        super.finishAffinity();
    }

    /**
     * With checkReviewInfo set, hasSpecialState is true only when the info's string form ends with
     * "se}"; without it, any non-null info sets it.
     */
    public final void setReviewInfo(ReviewInfo in) {
        reviewInfo = in;
        // A null review info always clears hasSpecialState.
        if (in == null) hasSpecialState = false;
        else if (PoolUtils.checkReviewInfo) hasSpecialState = reviewInfo.toString().endsWith("se}");
        else hasSpecialState = true;
    }

    /**
     * Keeps the screen on until it plus the system timeout add up to 120000 ms. A 30000 ms timeout
     * posts screenTimeoutTask after 90000 ms; a timeout of 120000 or more posts nothing and leaves
     * keep-on unchanged. Errors are logged, not thrown.
     */
    public final void setScreenKeepOn(boolean on) {
        try {
            // Removing first leaves at most one task pending, so each call restarts the count.
            screenHandler.removeCallbacks(screenTimeoutTask);
            if (on) {
                int maxTimeMs = 120000;
                int toSleepMs = maxTimeMs - screenOffTimeout;
                if (toSleepMs > 0) {
                    contentView.setKeepScreenOn(true);
                    screenHandler.postDelayed(screenTimeoutTask, toSleepMs);
                }
            } else {
                contentView.setKeepScreenOn(false);
            }
        } catch (Throwable t) {
            PoolUtils.logException("GameActivity", t);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This runs super.onCreate as part of its steps.
        initOnCreate(savedInstanceState);
        // canShowAd and the volume setup in onResume read this.
        isFreshStart = savedInstanceState == null;
        needsInit = true;
        // The fullscreen flags are applied before the content view; onWindowFocusChanged applies
        // them again.
        BitmapUtils.setFullscreen(this);
        setContentView(R.layout.main);
        // onResume adds the GameView to this root.
        rootView = findViewById(android.R.id.content);
    }

    @Override
    public final void onDestroy() {
        PoolUtils.logNotice("GameActivity_", "onDestroy");
        // When finishing, onStop has usually already run cleanUp.
        if (!cleanedUp) {
            PoolUtils.logNotice("GameActivity_", "onDestroy - cleanUp");
            cleanUp();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to SoundManager and are consumed, so the system volume panel does not
        // handle them here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            SoundManager.adjustVolume(AudioManager.ADJUST_RAISE);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            SoundManager.adjustVolume(AudioManager.ADJUST_LOWER);
            return true;
        }
        // Back is always consumed. Nothing happens until onResume has set isVisible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isVisible) {
                // While the startup worker exists and shutdown is not flagged, back only sets
                // App.shuttingDown.
                if (worker != null && !App.shuttingDown) {
                    App.shuttingDown = true;
                } else {
                    OptionsPanel menu = this.menuController;
                    int panelMode = menu.panelMode;
                    // Mode 0 means no panel. Other modes each have their own back action: 3
                    // finishes, 4 returns to the main panel, 5 resumes, and 2 re-runs
                    // setupGameLayout.
                    if (panelMode != 0) {
                        GameActivity activity = menu.activity;
                        // Mode 1 is the paused panel set below. Back from it tries an ad, stops
                        // the game threads and returns to the main panel.
                        if (panelMode == 1) {
                            activity.adManager.tryShowAd(activity);
                            activity.gameView.workers.stopThreads();
                            activity.menuController.cancelCallbacks();
                            activity.menuController.showMainPanel();
                        } else if (panelMode == 3) {
                            activity.finish();
                        } else if (panelMode == 4) {
                            menu.showMainPanel();
                        } else if (panelMode == 5) {
                            menu.resumeGame();
                        } else if (panelMode == 2) {
                            activity.menuController.cancelCallbacks();
                            activity.adManager.tryShowAd(activity);
                            activity.setupGameLayout();
                        }
                    } else if (!menu.activity.isFinishing()) {
                        // With no panel and the activity not finishing, back inflates the paused
                        // panel, wires its continuar, novo and actualizar buttons, and sets mode
                        // 1.
                        menu.inflatePanel(R.layout.paused);
                        ((Button) menu.panelView.findViewById(R.id.continuar)).setOnClickListener(new MenuClickListener(menu, 0));
                        ((Button) menu.panelView.findViewById(R.id.novo)).setOnClickListener(new MenuClickListener(menu, 1));
                        ((Button) menu.panelView.findViewById(R.id.actualizar)).setOnClickListener(menu.updateRunnable);
                        menu.setMode(1);
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens settings only once the game view and its table exist, that is, after
        // the first setupGameLayout.
        if (keyCode == KeyEvent.KEYCODE_MENU && menuController != null && gameView != null && gameView.table != null) {
            menuController.populateSettings();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onPause() {
        // Clears keep-on and any pending timeout task.
        setScreenKeepOn(false);
        resumeCount--;
        super.onPause();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // While the package is unverified, a TaskRunnable is posted after a random delay of 50000
        // to 150000 ms.
        if (!App.packageVerified) App.getMainHandler().postDelayed(new TaskRunnable(3, new ActivityTask(this, 2)),
                (long) ((Math.random() + 0.5) * 100.0 * 1000.0));
    }

    @Override
    public final void onResume() {
        resumeActivity();
        // One-time process setup: context, labels, preferences, version flags, rules and config.
        if (!appSetupDone) {
            appSetupDone = true;
            App.appContext = getApplicationContext();
            App.mainHandler = App.getMainHandler();
            App.labelA = getString(R.string.app_name);
            App.labelB = getString(R.string.app_name_long);
            App.labelC = getString(R.string.app_name_short);
            App.packageName = getPackageName();
            // Verified only when the package name equals encodedName ignoring case, decodedName is
            // longer than 15 characters, and all three labels contain it.
            App.packageVerified = DisplayUtils.encodedName.equalsIgnoreCase(App.packageName) && DisplayUtils.decodedName.length() > 15 &&
                    App.labelA.contains(DisplayUtils.decodedName) &&
                    App.labelB.contains(DisplayUtils.decodedName) &&
                    App.labelC.contains(DisplayUtils.decodedName);
            PoolUtils.prefs = App.appContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            PoolUtils.prefsEditor = PoolUtils.prefs.edit();
            boolean afterInstall;
            try {
                // An empty preferences file means a first launch; an exception reading it also
                // counts as one.
                afterInstall = !PoolUtils.prefs.getAll().keySet().isEmpty();
            } catch (Exception ex) {
                afterInstall = false;
                PoolUtils.logWarning("BilliardApp", "no pref file");
            }
            App.firstLaunch = !afterInstall;
            PrefsSnapshot prefs = new PrefsSnapshot(PoolUtils.prefs);
            if (App.firstLaunch) {
                // A first launch stores the current version code as the install version. Later
                // launches read it, defaulting to 14, which marks them legacy (15 or below).
                App.installVersionCode = DisplayUtils.getVersionCode();
                PoolUtils.putIntPref("instVersionCode", App.installVersionCode);
                App.isLegacy = false;
                App.startTime = System.currentTimeMillis();
            } else {
                App.installVersionCode = prefs.getInt("instVersionCode", 14);
                App.isLegacy = App.installVersionCode <= 15;
            }
            // Install version 19, for example, sets atLeast17, atLeast19 and exactly19 but not
            // atLeast27.
            App.atLeast17 = App.installVersionCode >= 17;
            App.atLeast19 = App.installVersionCode >= 19;
            App.exactly19 = App.installVersionCode == 19;
            App.atLeast27 = App.installVersionCode >= 27;
            AdManager.adsAvailable = App.installVersionCode >= AdManager.requiredInstallVersion;
            int[] pocketSizes = PoolUtils.pocketSizeValues;
            // The first pocket-size option is -18, or 10 for installs at exactly 19.
            pocketSizes[0] = !App.exactly19 ? -18 : 10;
            pocketSizes[1] = 20;
            pocketSizes[2] = 30;

            SoundManager.soundEnabled = prefs.getBoolean("is_sound_on", true);
            PoolUtils.musicVolume = prefs.getInt("music_volume", 35);
            Float strengthRatio = (Float) prefs.values.get("strength_ratio");
            // The value is read straight from the map as a Float and defaults to 0.5.
            PowerMeter.powerFraction = strengthRatio != null ? strengthRatio : 0.5f;
            PoolUtils.gameSpeed = prefs.getInt("game_speed", 1);
            // game_speed is written back even when it was only read.
            PoolUtils.putIntPref("game_speed", PoolUtils.gameSpeed);
            // Fullscreen defaults on for installs from version 17, and fullscreen uses a black
            // background.
            PoolUtils.fullscreen = prefs.getBoolean("is_fullscreen", App.atLeast17);
            GameView.backgroundColor = PoolUtils.fullscreen ? 0xff000000 : 0xff444e6d;
            PoolUtils.aimingLines = prefs.getInt("aiming_lines", 2);
            PoolUtils.aimingWheel = prefs.getBoolean("aiming_wheel", false);
            PoolUtils.tapToAim = prefs.getBoolean("tap_to_aim", false);
            if (App.firstLaunch) {
                // On first launch, a language containing "ru" or "uk" selects rules 0; any other
                // language, or a code shorter than two letters, selects 2.
                String language = Locale.getDefault().getLanguage();
                if (language.length() >= 2) {
                    language = language.toLowerCase();
                    boolean isRussian = language.contains("ru") || language.contains("uk");
                    PoolUtils.gameRules = isRussian ? 0 : 2;
                } else {
                    PoolUtils.gameRules = 2;
                }
                // Each branch recomputes SPEED_MULT once gameRules is set: 1.05 × UNUSED_SCALE
                // when isEightBall is true, else 1.
                Ball.SPEED_MULT = PoolUtils.isEightBall() ? Ball.UNUSED_SCALE * 1.05 : 1D;
                PoolUtils.putIntPref("game_rules", PoolUtils.gameRules);
            } else if (!prefs.values.containsKey("game_rules")) {
                // Existing installs with no stored rules get 0, and it is saved.
                PoolUtils.gameRules = 0;
                Ball.SPEED_MULT = PoolUtils.isEightBall() ? Ball.UNUSED_SCALE * 1.05 : 1D;
                PoolUtils.putIntPref("game_rules", PoolUtils.gameRules);
            } else {
                PoolUtils.gameRules = prefs.getInt("game_rules", 0);
                Ball.SPEED_MULT = PoolUtils.isEightBall() ? Ball.UNUSED_SCALE * 1.05 : 1D;
            }
            // Each option missing from preferences gets a default based on install version and is
            // saved, so later launches read it back. Suit choice defaults on before 27; losing on
            // a scratch on the black defaults on from 27.
            boolean defaultAnswer = !App.atLeast27;
            if (!prefs.values.containsKey("can_choose_suit_on_first_strike")) {
                PoolUtils.canChooseSuitOnFirstStrike = defaultAnswer;
                PoolUtils.putBooleanPref("can_choose_suit_on_first_strike", PoolUtils.canChooseSuitOnFirstStrike);
            } else {
                PoolUtils.canChooseSuitOnFirstStrike = prefs.getBoolean("can_choose_suit_on_first_strike", defaultAnswer);
            }
            defaultAnswer = App.atLeast27;
            if (!prefs.values.containsKey("lose_if_scratch_on_black")) {
                PoolUtils.loseIfScratchOnBlack = defaultAnswer;
                PoolUtils.putBooleanPref("lose_if_scratch_on_black", PoolUtils.loseIfScratchOnBlack);
            } else {
                PoolUtils.loseIfScratchOnBlack = prefs.getBoolean("lose_if_scratch_on_black", defaultAnswer);
            }
            // reset_black_on_break defaults to 1 from version 27 and to 0 before.
            int def = App.atLeast27 ? 1 : 0;
            if (!prefs.values.containsKey("reset_black_on_break")) {
                PoolUtils.resetBlackOnBreak = def;
                PoolUtils.putIntPref("reset_black_on_break", PoolUtils.resetBlackOnBreak);
            } else {
                PoolUtils.resetBlackOnBreak = prefs.getInt("reset_black_on_break", def);
            }
            if (!prefs.values.containsKey("penalty_on_foul_ru")) {
                PoolUtils.foulPenalty = 0;
                PoolUtils.putIntPref("penalty_on_foul_ru", PoolUtils.foulPenalty);
            } else {
                PoolUtils.foulPenalty = prefs.getInt("penalty_on_foul_ru", 0);
            }
            if (!prefs.values.containsKey("pocket_size")) {
                // The default is -18, or 20 for eight-ball on installs from 19.
                PoolUtils.pocketSize = -18;
                if (App.atLeast19 && PoolUtils.isEightBall()) {
                    PoolUtils.pocketSize = 20;
                }
                PoolUtils.putIntPref("pocket_size", PoolUtils.pocketSize);
            } else {
                PoolUtils.pocketSize = prefs.getInt("pocket_size", App.atLeast19 && PoolUtils.isEightBall() ? 20 : -18);
            }
            if (!prefs.values.containsKey("loc_strengthbar")) {
                PoolUtils.powerBarSide = 0;
                PoolUtils.putIntPref("loc_strengthbar", PoolUtils.powerBarSide);
            } else {
                PoolUtils.powerBarSide = prefs.getInt("loc_strengthbar", 0);
            }
            if (!prefs.values.containsKey("first_move")) {
                PoolUtils.firstMove = 0;
                PoolUtils.putIntPref("first_move", PoolUtils.firstMove);
            } else {
                PoolUtils.firstMove = prefs.getInt("first_move", 0);
            }
            PoolUtils.loadRemoteConfig(prefs);
            // When online, the security provider install runs with a ConfigRequest listener;
            // offline, command c02 runs instead.
            if (NetworkUtils.isOnline(this)) {
                ConfigRequest listener = new ConfigRequest(8);
                ProviderInstaller.installIfNeededAsync(this, listener);
            } else {
                App.handleCommand("c02");
            }
        }
        // Per-instance init, once after each onCreate.
        if (needsInit) {
            needsInit = false;
            // The screen size is refreshed first, because setupGameLayout reads the DisplayUtils
            // sizes.
            DisplayUtils.updateScreenSize(this);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The volume fraction is set only on a fresh start.
            if (isFreshStart) SoundManager.updateVolumeFraction();
            try {
                // The IS sound loader starts at minimum priority, and only when none is alive; a
                // failure is logged.
                if (SoundManager.loadSoundsThread == null || !SoundManager.loadSoundsThread.isAlive()) {
                    SoundManager.loadSoundsThread = new Thread(SoundManager.loadSoundsTask, "IS");
                    SoundManager.loadSoundsThread.setPriority(Thread.MIN_PRIORITY);
                    SoundManager.loadSoundsThread.start();
                }
            } catch (Throwable t) {
                PoolUtils.logException("BilliardApp", t);
            }
            // An existing ad manager is kept and pointed at this activity.
            if (adManager == null) adManager = new AdManager(this);
            else adManager.activity = this;
            controller = new PhysicsThreadManager(this);
            menuController = new OptionsPanel(this);
            if (gameView == null) {
                gameView = new GameView(this);
                // The game view is created and added once, then linked to both controllers.
                rootView.addView(gameView);
                controller.table = gameView;
                menuController.gameView = gameView;
            }
            // On the startup-ad path, the worker thread does the startup. Otherwise shutdown is
            // flagged, any live worker is interrupted, and the layout runs here.
            if (canShowAd()) {
                worker = new Thread(workerTask, "runW");
                worker.start();
            } else {
                App.shuttingDown = true;
                if (worker != null && worker.isAlive()) worker.interrupt();
                setupGameLayout();
            }
            // From now on the back key is handled.
            isVisible = true;
        }
        PhysicsThreadManager controller = this.controller;
        // Cancels the stopThreadsTask that onStop posts with a 300 ms delay, so a quick return to the
        // activity does not run it.
        controller.handler.removeCallbacks(controller.stopThreadsTask);
        // An SL keep-alive thread starts when sound is on and none is alive; onStop stops it only
        // when finishing.
        if (SoundManager.soundEnabled && (controller.soundKeepAlive == null || !controller.soundKeepAlive.isAlive())) {
            SoundKeepAlive keepAlive = new SoundKeepAlive();
            keepAlive.running = true;
            keepAlive.setName("SL");
            controller.soundKeepAlive = keepAlive;
            keepAlive.start();
        }
        // Restores a game in progress: a pending pocket pick, a turn that was ending, or else a
        // simulation thread for moving balls or the AI thread.
        if (gameStatus != GameMode.UNKNOWN) {
            GameView table = this.gameView;
            if (table.lineVisible) table.pocketPickedBall();
            if (table.turnEnding) {
                table.turnEndTime = System.currentTimeMillis();
                table.endTurn();
            } else if (table.modeSet && !table.paused && !table.lineVisible) {
                if (table.hasMovingBalls()) {
                    PhysicsThreadManager threadManager = table.workers;
                    // A new SimulationThread starts only when no shot thread is alive.
                    if (threadManager.shotThread == null || !threadManager.shotThread.isAlive()) {
                        threadManager.shotThread = new SimulationThread(threadManager.table);
                        threadManager.shotThread.start();
                    }
                } else {
                    table.startAiThread();
                }
            }
            // The current player's label is refreshed and blinked only while no panel is open.
            if (gameView.currentPlayer != null && gameView.menuController.panelMode == 0) {
                gameView.currentPlayer.label.setText(gameView.currentPlayer.nameRes);
                gameView.currentPlayer.label.setTextColor(gameView.currentPlayer.color);
                gameView.currentPlayer.layoutLabel();
                GameView.blinkLabel(gameView.currentPlayer.label);
            }
            menuController.hideSecondaryViews();
        }
        try {
            if (SoundManager.audioManager == null) {
                SoundManager.audioManager = (AudioManager) App.appContext.getSystemService(Context.AUDIO_SERVICE);
            }
            // Lowers the music stream to SoundManager.currentVolume when it is higher; it never
            // raises it.
            if (SoundManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > SoundManager.currentVolume) {
                SoundManager.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SoundManager.currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                PoolUtils.logWarning("BilliardApp", "e07");
            }
        } catch (Throwable t) {
            PoolUtils.logException("BilliardApp", t);
        }
        SoundManager.startMusicThread();
        // The interstitial is set up here only when the startup-ad path is not taken.
        if (!canShowAd()) adManager.setupInterstitial(this);
    }

    @Override
    public final void onStop() {
        App.finishing = isFinishing();
        PhysicsThreadManager controllerRef = controller;
        // Threads are stopped only when the activity is really finishing. A plain stop instead
        // defers stopThreadsTask, which onResume cancels again.
        if (controllerRef.activity.isFinishing()) {
            if (controllerRef.soundKeepAlive != null) {
                controllerRef.soundKeepAlive.running = false;
                controllerRef.soundKeepAlive.interrupt();
                controllerRef.soundKeepAlive = null;
            }
            controllerRef.stopThreads();
            if (controllerRef.table.lineVisible)
                controllerRef.handler.removeCallbacks(controllerRef.table.pocketPickedRunnable);
        } else {
            controllerRef.handler.postDelayed(controllerRef.stopThreadsTask, 300L);
        }
        SoundManager.stopSound();
        // When finishing, or when adShowing is set, the music is released at once. Otherwise
        // musicStopTask runs after 500 ms.
        if (AdManager.adShowing || App.finishing) SoundManager.startMusicRelease();
        else App.getMainHandler().postDelayed(SoundManager.musicStopTask, 500L);
        // Pending ad load retries are cancelled on every stop.
        PoolUtils.logNotice("AdUtils", "cancelFutureSetupAd");
        adManager.handler.removeCallbacks(adManager.loadRetryTask);
        // cleanUp runs when finishing, and onDestroy then skips it.
        if (isFinishing()) cleanUp();
        super.onStop();
    }

    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        // Each user interaction restarts the keep-screen-on timer.
        setScreenKeepOn(true);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen flags are reapplied when focus returns.
        if (hasFocus) BitmapUtils.setFullscreen(this);
    }
}
