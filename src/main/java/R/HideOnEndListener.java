/*
 * HIDES THE LABEL WHEN THE ANIMATION IT LISTENS TO ENDS.
 */
package R;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

public final class HideOnEndListener implements Animation.AnimationListener {
   public final TextView target;

   public HideOnEndListener(final TextView panelLabel) {
      target = panelLabel;
   }

   @Override
   public final void onAnimationEnd(final Animation animation) {
      // INVISIBLE, NOT GONE, SO THE LABEL KEEPS ITS SPACE IN THE LAYOUT. START AND REPEAT EVENTS
      // ARE IGNORED.
      target.setVisibility(View.INVISIBLE);
   }

   @Override
   public final void onAnimationRepeat(final Animation animation)
   {}

   @Override
   public final void onAnimationStart(final Animation animation)
   {}
}
