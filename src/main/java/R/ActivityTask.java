/*
 * RUNS ONE STARTUP OR SCREEN ACTION ON A GAMEACTIVITY, CHOSEN BY MODE. MODE 0 BLOCKS UNTIL STARTUP
 * IS DONE, THEN POSTS MODE 1 TO THE ACTIVITY'S HANDLER, WHICH BUILDS THE GAME LAYOUT, PREPARES THE
 * INTERSTITIAL AND STARTS MUSIC. MODE 2 CALLS A METHOD BY REFLECTION, AND ANY OTHER MODE TURNS OFF
 * KEEP-SCREEN-ON.
 */
package R;

import app.ads.PoolUtils;
import audio.SoundManager;
import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.utils.App;
import java.lang.reflect.Method;

public final class ActivityTask implements Runnable {
   public final int mode;
   public final GameActivity activity;

   public ActivityTask(final GameActivity owner, final int flag) {
      mode = flag;
      activity = owner;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0: {
            // WAIT UNTIL THE STARTUP IS DONE (A CONFIG COMMAND ARRIVED, OR THE AD WAIT ENDED),
            // TRACKING HOW LONG IT TAKES
            try {
               final long startTime = System.currentTimeMillis();
               // POLLS EVERY 100 MS UNTIL CANSHOWAD() IS FALSE OR APPSTARTED IS SET.
               // STARTUPWAITMILLIS IS UPDATED AFTER EACH SLEEP, SO THREE SLEEPS LEAVE IT NEAR 300.
               while (activity.canShowAd() && !App.appStarted) {
                  Thread.sleep(100L);
                  activity.startupWaitMillis = System.currentTimeMillis() - startTime;
               }
               activity.handler.post(new ActivityTask(activity, 1));
            }
            catch (final InterruptedException e) {
               // AN INTERRUPT SKIPS POSTING MODE 1, SO THE LAYOUT IS NOT BUILT FROM HERE.
               PoolUtils.logException("GameActivity_", e);
            }
            return;
         }
         case 1: {
            App.shuttingDown = true;
            final Thread waiter = activity.worker;
            if (waiter != null && waiter.isAlive()) {
               activity.worker.interrupt();
            }
            activity.setupGameLayout();
            activity.adManager.setupInterstitial(activity);
            SoundManager.startMusicThread();
            return;
         }
         case 2: {
            // THE METHOD NAME IS ONLY KNOWN AT RUNTIME, SO IT IS INVOKED THROUGH REFLECTION
            try {
               final Class<GameActivity> clazz = GameActivity.class;
               // NULL PARAMETER TYPES SELECT A PUBLIC NO-ARGUMENT METHOD. ANY FAILURE, INCLUDING
               // ONE THROWN INSIDE THAT METHOD, IS RETHROWN AS A RUNTIMEEXCEPTION.
               final Method m = clazz.getMethod(GameActivity.buildName(), (Class<?>[]) null);
               m.invoke(activity, (Object[]) null);
            }
            catch (final Throwable t) { throw new RuntimeException(t); }
            return;
         }
         default: activity.setScreenKeepOn(false);
      }
   }
}
