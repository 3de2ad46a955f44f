package com.soltenix.android.poolbilliard;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import R.GameView;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void legacy() throws Exception {
        ShadowLog.stream = System.out;
        GameActivity.appSetupDone = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putInt("game_rules", 1).commit();
        GameActivity a = Games.start();
        Games.click(a, R.id.button4Play);
        GameView v = a.gameView;
        System.out.println("legacy " + v.legacyMode + " extra " + v.hasExtraButton + " guideOff " + v.cue.guideOff + " logTag " + app.ads.PoolUtils.logTag);
        Shots.touch(v, MotionEvent.ACTION_DOWN, 400, 100);
        Shots.frame(v);
        Shots.touch(v, MotionEvent.ACTION_MOVE, 420, 110);
        Shots.touch(v, MotionEvent.ACTION_UP, 420, 110);
        System.out.println("angle " + v.cue.angle + " at " + v.cue.angleAt(400, 100) + " / " + v.cue.angleAt(420, 110));
        if (v.hasExtraButton) {
            Shots.touch(v, MotionEvent.ACTION_DOWN, v.extraButton.area.centerX(), v.extraButton.area.centerY());
            Shots.touch(v, MotionEvent.ACTION_UP, v.extraButton.area.centerX(), v.extraButton.area.centerY());
            System.out.println("guideOff " + v.cue.guideOff + " pressed " + v.extraButton.pressed);
        }
        for (int i = 0; i < 5; i++) Shots.frame(v);
    }
}
