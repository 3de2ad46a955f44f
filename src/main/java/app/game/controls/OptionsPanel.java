/*
 * Manages the in-game overlay panels. inflatePanel swaps one layout into the activity's content
 * root, and setMode records its mode number, shows the scrim and panel, brings both to the front
 * and pauses the AI thread. removePanel undoes this and hides the scrim either at once or later
 * through hideRunnable. resumeGame clears a panel and may wake the AI thread. showRunnable and
 * hideRunnable are posted on one shared main handler, so setMode and hideSecondaryViews can cancel
 * a pending scrim hide before it runs. populateSettings builds the settings panel and gives each
 * control a listener whose integer code picks its action.
 */
package app.game.controls;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.utils.App;

import app.ads.AdManager;
import app.ads.PausableThread;
import app.ads.PhysicsThreadManager;
import app.ads.PoolUtils;
import app.billiard.GameMode;
import audio.SoundManager;
import app.format.DoubleFormat;
import R.GameView;
import graphics.ApiCompat;
import graphics.BitmapUtils;
import tasks.OwnerTask;

/**
 * Owns one panel at a time, inflated into the activity's content view above a scrim. panelMode
 * records which panel is showing, and showing a panel pauses the AI thread.
 */
public final class OptionsPanel {
    /**
     * Set to true unconditionally in the static block, whatever the SDK level.
     */
    public static final boolean inAppReviewSupported;

    /** True on Android 10 (API 29) and above */
    public static final boolean isAndroid10Plus;
    public static boolean pendingRestore;

    static {
        // The SDK level is read once at class load. isAndroid10Plus guards the
        // Handler.hasCallbacks call in hideSecondaryViews, a method that only exists from API 29.
        int sdk = Build.VERSION.SDK_INT;
        inAppReviewSupported = true;
        isAndroid10Plus = sdk >= Build.VERSION_CODES.Q;
    }

    /**
     * The activity's content container.
     */
    public final ViewGroup contentRoot;
    /**
     * Shown behind the panel while a panel is visible.
     */
    public final View scrimView;
    public final GameActivity activity;
    /**
     * Current mode: 0 = hidden, 3 = main menu, 5 = settings
     */
    public int panelMode;
    /**
     * The panel that is attached now, or null when none is. removePanel treats null as nothing to
     * remove.
     */
    public ViewGroup panelView;
    public GameView gameView;
    public long lastFullscreenToggleTime;
    public boolean mayAskToRate;
    /**
     * hideSecondaryViews acts only while this is set and clears it afterward, so its work runs
     * once for each time the flag is raised.
     */
    public boolean needsUpdate;
    /**
     * When set, the next scrim hide is delayed by 500 ms.
     */
    public boolean delayedHide;

    /**
     * Attached to the settings panel's root view in populateSettings.
     */
    public final TouchClickListener touchListener;
    /**
     * Both showRunnable and hideRunnable are posted on this handler, so removeCallbacks on it
     * cancels either one.
     */
    public final Handler handler;

    /**
     * Shows the panel after a delay.
     */
    public final TaskRunnable showRunnable;
    /**
     * Hides the scrim after a delay.
     */
    public final OwnerTask hideRunnable;

    public final ActionClickListener updateRunnable;
    public final MenuClickListener buttonClickListener;
    public final ActionClickListener dismissRunnable;

    /**
     * Builds every listener with a fixed integer code before it reads any views. After that, the
     * activity's layout must already contain the game_status view, because its touch listener is
     * set with no null check.
     */
    public OptionsPanel(GameActivity activity) {
        panelMode = 0;
        mayAskToRate = true;
        needsUpdate = false;
        OutsideTouchListener outsideTouchListener = new OutsideTouchListener(this);
        touchListener = new TouchClickListener();
        handler = App.getMainHandler();
        showRunnable = new TaskRunnable(0, this);
        hideRunnable = new OwnerTask(7, this);
        updateRunnable = new ActionClickListener(0, this);
        buttonClickListener = new MenuClickListener(this, 2);
        dismissRunnable = new ActionClickListener(1, this);

        this.activity = activity;

        // android.R.id.content is the frame that holds the activity's layout. Each panel is added
        // to it as a child.
        contentRoot = activity.findViewById(android.R.id.content);

        // Set up the scrim
        scrimView = activity.findViewById(R.id.game_status);
        scrimView.setOnTouchListener(outsideTouchListener);
    }

    /**
     * Fills the played and won counts of the given mode into the dialog.
     */
    public static void fillStats(Dialog dialog,
                                 GameMode mode,
                                 int resIdPlayed,
                                 int resIdWon) {
        // Keys are built from the mode name. For a mode named X, the counts come from "nPlayed_X"
        // and "nWon_X".
        String key = "nPlayed_".concat(mode.name);
        // A missing key reads as 0. The int is widened to double only because DoubleFormat.format
        // takes that type.
        double played = PoolUtils.prefs.getInt(key, 0);
        key = "nWon_".concat(mode.name);
        double won = PoolUtils.prefs.getInt(key, 0);
        TextView tv = dialog.findViewById(resIdPlayed);
        tv.setText(DoubleFormat.format(played));
        tv = dialog.findViewById(resIdWon);
        tv.setText(DoubleFormat.format(won));
    }

    /**
     * Removes any current panel first, so at most one panel is attached at a time. That removal
     * also resets panelMode to 0 and may schedule a scrim hide, which setMode later cancels.
     * Inflating with attachToRoot false takes only layout params from contentRoot; addView does
     * the actual attaching.
     */
    public void inflatePanel(int layoutId) {
        removePanel();
        ViewGroup inflated = (ViewGroup) (activity.getLayoutInflater()
                .inflate(layoutId, contentRoot, false));
        panelView = inflated;
        contentRoot.addView(inflated);
    }

    public void showMainPanel() {
        inflatePanel(R.layout.main_menu);

        // Codes 9, 10 and 11 go to the play, options and exit buttons.
        MenuClickListener actionClickListener =
                new MenuClickListener(this, 9);
        MenuClickListener actionClickListener2 =
                new MenuClickListener(this, 10);
        MenuClickListener actionClickListener3 =
                new MenuClickListener(this, 11);

        Button button = panelView.findViewById(R.id.button4Play);
        button.setText(R.string.button_play);
        button.setOnClickListener(actionClickListener);
        button = panelView.findViewById(R.id.button4Options);
        button.setText(R.string.b_options);
        button.setOnClickListener(actionClickListener2);
        button = panelView.findViewById(R.id.button4Exit);
        button.setText(R.string.b_exit);
        button.setOnClickListener(actionClickListener3);

        // Mode 3 is the only mode that setMode may delay by 1000 ms after a recent ad.
        setMode(3);
    }

    public void resumeGame() {
        GameActivity act = activity;
        // An ad is tried only when both flags are set. hasPendingRestart is cleared first, so one
        // restart request leads to at most one ad attempt.
        if (PoolUtils.showAdOnPrefChange && act.hasPendingRestart) {
            act.hasPendingRestart = false;
            act.adManager.tryShowAd(act);
        }

        // A pending rebuild takes the place of the normal unpause. In that case setupGameLayout
        // runs, and here neither the panel is removed nor the AI thread woken.
        if (act.rebuildOnResume) {
            act.rebuildOnResume = false;
            act.setupGameLayout();
        } else {
            // Normal unpause
            act.menuController.removePanel();
            PhysicsThreadManager ctrl = act.controller;
            // Only a table still in motion needs its AI thread woken. A settled table stays
            // paused until the next shot.
            if (!ctrl.table.paused) {
                PausableThread pt = ctrl.aiThread;
                if (pt != null) {
                    // Clearing paused and calling notifyAll under pauseLock lets a thread waiting
                    // on that lock resume. setMode sets paused without taking the lock.
                    synchronized (pt.pauseLock) {
                        pt.paused = false;
                        pt.pauseLock.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * gameView must be set before this is called. Unlike removePanel, this method dereferences it
     * without a null check.
     */
    public void cancelCallbacks() {
        handler.removeCallbacks(showRunnable);
        GameView gv = gameView;
        gv.handler.removeCallbacks(gv.victoryRunnable);
        gv.handler.removeCallbacks(gv.pocketPickedRunnable);
        gv.handler.removeCallbacks(gv.pollRunnable);
    }

    /**
     * Mode 2 hides the visual mode row and the trajectory checkbox and relabels the secondary
     * button. In any other mode on API 29 and above, a pending scrim hide is cancelled and the
     * scrim hidden at once. needsUpdate is cleared even when neither branch applies.
     */
    public void hideSecondaryViews() {
        if (needsUpdate) {
            if (panelMode == 2) {
                panelView.findViewById(R.id.textVisualMode).setVisibility(View.GONE);
                panelView.findViewById(R.id.checkVisibleTrajectory).setVisibility(View.GONE);
                Button secondary = panelView.findViewById(R.id.buttonSecondaryAction);
                secondary.setText(R.string.back_to_menu);
            } else if (isAndroid10Plus && handler.hasCallbacks(hideRunnable)) {
                // Cancel a pending scrim hide.
                handler.removeCallbacks(hideRunnable);
                if (scrimView != null) {
                    scrimView.setVisibility(View.GONE);
                }
                PoolUtils.logNotice("BilliardApp", "hdvl");
            }
            needsUpdate = false;
        }
    }

    /**
     * Does nothing when no panel is attached. Otherwise it detaches the panel, resets panelMode to
     * 0 and hides the scrim.
     */
    public void removePanel() {
        if (panelView != null) {
            contentRoot.removeView(panelView);
            panelView = null;
            panelMode = 0;

            long delay;
            // A recent ad wins over delayedHide, and the flag is then left set. For example, with
            // an ad showing recently and delayedHide true, the delay is 1500 ms and the next
            // removal still waits 500 ms.
            if (AdManager.isShowingRecently()) {
                delay = 1500L;
            } else if (delayedHide) {
                delayedHide = false;
                delay = 500L;
            } else {
                delay = 0L;
            }
            if (delay > 0L) {
                handler.postDelayed(hideRunnable, delay);
            } else {
                if (scrimView != null) {
                    scrimView.setVisibility(View.GONE);
                }
            }
            GameView gv = gameView;
            if (gv != null) {
                // Redraws the board so the area the panel covered is painted again.
                gv.invalidate();
            }
        }
    }

    /**
     * Widens the panel only for large font scales. If the system's own font scaling already
     * matches BitmapUtils.fontScale, the width is left as it is.
     */
    public void adjustMinWidth(View panelRoot) {
        // Runs only on API 34 and above, and only when BitmapUtils.fontScale is at least 1.5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && !(BitmapUtils.fontScale < 1.5)) {
            float smallestDp;
            float smallestWidthPx;
            Resources res = activity.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // The same dimension is converted below to sp and to dp, and the two results are
            // compared.
            smallestWidthPx = res.getDimension(R.dimen.smallest_width);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                smallestDp = ApiCompat.pixelsToSp(smallestWidthPx, dm);
            } else {
                // Android 13 or lower
                smallestDp = smallestWidthPx / dm.scaledDensity;
            }
            // baseDiv keeps the width in sp. After the next step, smallestDp holds it in dp.
            float baseDiv = smallestDp;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                smallestDp = ApiCompat.pixelsToDip(smallestWidthPx, dm);
            } else {
                // Android 13 or lower
                smallestDp = smallestWidthPx / dm.density;
            }
            // ratio between dip and sp scaling
            float ratio = smallestDp / baseDiv;
            double fontScale = BitmapUtils.fontScale;
            double val = fontScale / ratio;
            // The width is left alone when fontScale divided by ratio is within 1% of 1. Otherwise
            // it grows by fontScale^0.37: for fontScale 2.0 the factor is about 1.292, so 300 px
            // becomes 387 px after int truncation.
            if (!(val > 0.99 && val < 1.01)) {
                // The widened width is truncated to an int before it is applied as the minimum
                // width.
                smallestWidthPx = (int)(smallestWidthPx * Math.pow(fontScale, 0.37));
                panelRoot.setMinimumWidth((int)smallestWidthPx);
            }
        }
    }

    /**
     * Shows the inflated panel on top of the scrim and pauses the AI thread.
     */
    public void setMode(int mode) {
        // Layouts without a dialogPanel view skip the width adjustment.
        View panelRoot = panelView.findViewById(R.id.dialogPanel);
        if (panelRoot != null) {
            adjustMinWidth(panelRoot);
        }

        this.panelMode = mode;
        long delay = 0L;

        // show scrim
        if (scrimView != null) {
            // The scrim is shown before the stale hide is cancelled. Both happen on the main
            // thread, so no hide can run in between.
            scrimView.setVisibility(View.VISIBLE);
        }

        //cancel a pending scrim hide
        handler.removeCallbacks(hideRunnable);

        boolean isMainMenu = panelMode == 3;
        // Only the main menu waits after a recent ad. In that case showRunnable is posted, and the
        // panel is not made visible here.
        if (isMainMenu && AdManager.isShowingRecently()) {
            delay = 1000;
        }
        // now show the panel view itself
        if (delay > 0L) {
            handler.postDelayed(showRunnable, delay);
        } else {
            if (panelView != null) {
                panelView.setVisibility(View.VISIBLE);
            }
        }
        // bring scrim and panel to front
        scrimView.bringToFront();
        panelView.bringToFront();
        //pause the AI thread
        PhysicsThreadManager ctrl = activity.controller;
        // paused is set without taking pauseLock. Any Throwable, including one from a null
        // controller, is logged rather than passed up to the caller.
        try {
            PausableThread pt = ctrl.aiThread;
            if (pt != null) {
                pt.paused = true;
            }
        } catch (Throwable t) {
            PoolUtils.logException("BilliardApp", t);
        }
    }

    public void populateSettings() {
        // Returns without inflating anything when gameView is null, since several controls below
        // query it.
        if (gameView == null) {
            return;
        }
        inflatePanel(R.layout.settings_panel);

        CheckBox checkbox = panelView.findViewById(R.id.checkboxEnableSound);
        // The sound flag is reloaded from preferences, defaulting to true, before the checkbox
        // shows it.
        SoundManager.soundEnabled = PoolUtils.prefs.getBoolean(
                "is_sound_on", true);
        checkbox.setChecked(SoundManager.soundEnabled);
        SettingsCheckListener miscListener = new SettingsCheckListener(this, 2);
        checkbox.setOnCheckedChangeListener(miscListener);

        checkbox = panelView.findViewById(R.id.checkboxEnableMusic);
        PoolUtils.musicTrack = PoolUtils.prefs.getString(
                "music_track", "off");
        // Music counts as on for any track other than "off", which is also the default.
        checkbox.setChecked(!PoolUtils.musicTrack.equals("off"));
        miscListener = new SettingsCheckListener(this, 0);
        checkbox.setOnCheckedChangeListener(miscListener);

        Spinner spinner = panelView.findViewById(R.id.spinnerGameVersion);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(activity, R.array.versions_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // gameRules is used directly as the spinner position.
        spinner.setSelection(PoolUtils.gameRules);
        SpinnerSelectListener spinnerMiscListener = new SpinnerSelectListener(this, 4);
        spinner.setOnItemSelectedListener(spinnerMiscListener);

        View clickable = panelView.findViewById(R.id.buttonResetAchievements);
        clickable.setOnClickListener(new MenuClickListener(this, 3));

        checkbox = panelView.findViewById(R.id.checkboxFullScreen);
        checkbox.setChecked(PoolUtils.fullscreen);
        FullscreenToggleListener fullscreenListener = new FullscreenToggleListener(this, checkbox);
        checkbox.setOnCheckedChangeListener(fullscreenListener);

        checkbox = panelView.findViewById(R.id.checkboxAdsRemoved);
        checkbox.setChecked(PoolUtils.hasAimingLines());
        miscListener = new SettingsCheckListener(this, 3);
        checkbox.setOnCheckedChangeListener(miscListener);

        checkbox = panelView.findViewById(R.id.checkboxRealisticPhysics);
        checkbox.setChecked(PoolUtils.aimingWheel);
        miscListener = new SettingsCheckListener(this, 1);
        checkbox.setOnCheckedChangeListener(miscListener);

        checkbox = panelView.findViewById(R.id.checkboxDebugCam);
        checkbox.setChecked(PoolUtils.tapToAim);
        OptionCheckListener optionListener = new OptionCheckListener(3);
        checkbox.setOnCheckedChangeListener(optionListener);

        spinner = panelView.findViewById(R.id.spinnerHomeCountry);
        adapter = ArrayAdapter.createFromResource(activity,
                R.array.region_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int value = PoolUtils.pocketSize;
        int pos = -1;
        // Searches the first three pocketSizeValues entries. If pocketSize equals entry 1, the
        // spinner shows item 1; with no match, pos stays -1 and is still passed to setSelection.
        for (int i = 0; i < 3; ++i) {
            if (PoolUtils.pocketSizeValues[i] == value) {
                pos = i;
                break;
            }
        }
        spinner.setSelection(pos);
        spinnerMiscListener = new SpinnerSelectListener(this, 1);
        spinner.setOnItemSelectedListener(spinnerMiscListener);

        View view = panelView.findViewById(R.id.layoutSettingsShowDebug);
        // This row is shown only while fullscreen is set.
        view.setVisibility(PoolUtils.fullscreen ? View.VISIBLE : View.GONE);

        spinner = panelView.findViewById(R.id.spinnerInterstitialDelay);
        adapter = ArrayAdapter.createFromResource(activity,
                R.array.interstitial_delay_eui, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Only the first two powerBarSideValues entries are searched.
        value = PoolUtils.powerBarSide;
        pos = -1;
        for (int i = 0; i < 2; ++i) {
            if (PoolUtils.powerBarSideValues[i] == value) {
                pos = i;
                break;
            }
        }
        spinner.setSelection(pos);
        spinnerMiscListener = new SpinnerSelectListener(this, 2);
        spinner.setOnItemSelectedListener(spinnerMiscListener);
        view = panelView.findViewById(R.id.layoutSettingsShowAdmobInit);
        // This row is shown only when playing against the computer.
        view.setVisibility(gameView.isVsComputer() ? View.VISIBLE : View.GONE);

        spinner = panelView.findViewById(R.id.spinnerLevel);
        adapter = ArrayAdapter.createFromResource(activity,
                R.array.level_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        value = PoolUtils.firstMove;
        pos = -1;
        // firstMove is matched against the first three poolLevels entries, and -1 is kept when
        // none matches.
        for (int i = 0; i < 3; ++i) {
            if (PoolUtils.poolLevels[i] == value) {
                pos = i;
                break;
            }
        }
        spinner.setSelection(pos);
        spinnerMiscListener = new SpinnerSelectListener(this, 3);
        spinner.setOnItemSelectedListener(spinnerMiscListener);

        // set initial gameSeek progress when entering and rely on
        // progress listener when changed dynamically
        SeekBar seek = panelView.findViewById(R.id.seekGameSpeed);
        // The game speed row appears only in single player. setProgress runs before the listener
        // is attached, so filling in the initial value does not make GameSpeedListener write the
        // preference.
        if (gameView.isSinglePlayer()) {
            panelView.findViewById(R.id.layoutGameSpeed).setVisibility(View.VISIBLE);
            seek.setProgress(PoolUtils.gameSpeed);
            SeekBar.OnSeekBarChangeListener iSeekBarChangeListener = new GameSpeedListener(this);
            seek.setOnSeekBarChangeListener(iSeekBarChangeListener);
        } else {
            panelView.findViewById(R.id.layoutGameSpeed)
                    .setVisibility(View.GONE);
        }
        // The title and the Done button share one listener with code 4.
        MenuClickListener actionClickListener = new MenuClickListener(this, 4);
        View button = panelView.findViewById(R.id.checkRealisticTitle);
        button.setOnClickListener(actionClickListener);
        button = panelView.findViewById(R.id.button4Done);
        button.setOnClickListener(actionClickListener);
        button = panelView.findViewById(R.id.root);
        button.setOnTouchListener(touchListener);
        button = panelView.findViewById(R.id.buttonFeedback);
        button.setOnClickListener(new MenuClickListener(this, 8));
        // Mode 5 marks the settings panel, and calling setMode here shows it and pauses the AI
        // thread.
        setMode(5);
    }
}
