/*
 * Each toggle writes a static PoolUtils or SoundManager field and its preference. Music starts or
 * releases the music thread, and sound starts or stops a keep-alive thread held by the activity's
 * PhysicsThreadManager. The aiming wheel and aiming lines repaint the game view. The wheel instead
 * asks for a relayout on resume when a pending break would change the board's left padding.
 */
package app.game.controls;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.utils.App;

import app.ads.AdTiming;
import app.ads.DisplayUtils;
import app.ads.PhysicsThreadManager;
import app.ads.PoolUtils;
import app.billiards.ball.CollisionFinder;
import audio.SoundKeepAlive;
import audio.SoundManager;

/**
 * Check box handler for the music, aiming wheel, sound and aiming line
 * settings.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Integer constant identifying which setting is changed.
     */
    public final int     option;
    public final OptionsPanel owner;

    public SettingsCheckListener(OptionsPanel panel, int option) {
        this.option = option;
        this.owner = panel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean state) {
        switch (option) {
            case 0: {
                // The track is either "track_1" or "off", and nothing happens when it matches the
                // current one.
                String track = state ? "track_1" : "off";
                if (!PoolUtils.musicTrack.equals(track)) {
                    PoolUtils.musicTrack = track;
                    SoundManager.musicEnabled = !track.equals("off");
                    if (!track.equals("off")) {
                        // Rewinds the music and flags a restart before starting the thread, so
                        // turning music back on plays from the beginning.
                        SoundManager.musicPosition = 0;
                        SoundManager.musicRestartPending = true;
                        SoundManager.startMusicThread();
                    } else {
                        SoundManager.startMusicRelease();
                        SoundManager.musicEnabled = false;
                    }
                    // The "user_set_music_track" flag is written only on the first change that
                    // reaches here and is left alone afterwards.
                    if (!PoolUtils.prefs.contains("user_set_music_track")) {
                        PoolUtils.putBooleanPref("user_set_music_track", true);
                    }
                    PoolUtils.prefsEditor.putString("music_track", PoolUtils.musicTrack);
                    // apply() saves the edit asynchronously, so the click does not wait for the
                    // disk write.
                    PoolUtils.prefsEditor.apply();
                }
                break;
            }

            case 1: {
                PoolUtils.aimingWheel = state;
                PoolUtils.putBooleanPref("aiming_wheel", PoolUtils.aimingWheel);
                GameActivity host = owner.activity;
                // While a break is pending, the wheel can change the board's left padding. In that
                // case the layout is rebuilt on resume and the early return skips the repaint.
                if (CollisionFinder.breakPending) {
                    if (BoardView.computeLeftPadding() != BoardView.leftPadding) {
                        host.needsLayout = true;
                        host.rebuildOnResume = true;
                        return;
                    }
                }
                host.gameView.invalidate();
                break;
            }

            case 2: {
                SoundManager.soundEnabled = state;
                PoolUtils.putBooleanPref("is_sound_on", state);
                GameActivity host = owner.activity;
                // When the package is not verified, every toggle increments a shared counter, and
                // every seventh one (7, 14, ...) shows an alert built from
                // DisplayUtils.unscrambleString.
                if (!App.packageVerified) {
                    int count = AdTiming.clickCount + 1;
                    AdTiming.clickCount = count;
                    if (count > 0 && count % 7 == 0) {
                        String title = DisplayUtils.unscrambleString("tnemegnirfnIwthgirypoC");
                        String message = DisplayUtils.unscrambleString("wlanigirOwuenolcwawsiwppawsihT");
                        new AlertDialog.Builder(host).setTitle(title)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                }
                PhysicsThreadManager tm = owner.activity.controller;
                if (state) {
                    Thread current = tm.soundKeepAlive;
                    // A new keep-alive thread is started only when none exists or the old one has
                    // ended, so repeated enables do not stack threads.
                    if (current == null || !current.isAlive()) {
                        SoundKeepAlive keepAlive = new SoundKeepAlive();
                        // running is set before start so the thread's loop sees it as live from
                        // its first check.
                        keepAlive.running = true;
                        keepAlive.setName("SL");
                        tm.soundKeepAlive = keepAlive;
                        keepAlive.start();
                    }
                } else {
                    SoundKeepAlive current = tm.soundKeepAlive;
                    if (current != null) {
                        // Clears running, interrupts, then drops the reference, so a later enable
                        // builds a fresh thread.
                        current.running = false;
                        tm.soundKeepAlive.interrupt();
                        tm.soundKeepAlive = null;
                    }
                }
                break;
            }

            default:
                // Aiming lines are stored as the int 2 when on and 0 when off.
                PoolUtils.aimingLines = state ? 2 : 0;
                PoolUtils.putIntPref("aiming_lines", PoolUtils.aimingLines);
                owner.activity.gameView.invalidate();
                break;
        }
    }

}
