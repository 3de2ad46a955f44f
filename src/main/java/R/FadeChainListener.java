/*
 * CHAINS TWO FADES ON ONE LABEL: WHEN THE LISTENED ANIMATION ENDS, THE NEXT ALPHA ANIMATION IS
 * CONFIGURED AND STARTED.
 */
package R;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public final class FadeChainListener implements Animation.AnimationListener {
   public final AlphaAnimation next;
   public final AlphaAnimation previous;
   public final TextView target;

   public FadeChainListener(final AlphaAnimation fadeOut, final AlphaAnimation fadeIn,
         final TextView panelLabel) {
      next = fadeOut;
      previous = fadeIn;
      target = panelLabel;
   }

   @Override
   public final void onAnimationEnd(final Animation animation) {
      next.setDuration(1200);
      next.setFillAfter(true);
      // THE NEXT FADE WAITS 2000 MS LONGER THAN THE PREVIOUS ONE'S START OFFSET. AN OFFSET OF 500
      // GIVES 2500 MS, THEN A 1.2 S FADE WHOSE FINAL ALPHA IS KEPT.
      next.setStartOffset(previous.getStartOffset() + 2000);
      target.startAnimation(next);
   }

   @Override
   public final void onAnimationRepeat(final Animation animation)
   {}

   @Override
   public final void onAnimationStart(final Animation animation)
   {}
}
