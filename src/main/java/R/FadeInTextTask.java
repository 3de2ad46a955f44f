/*
 * PUTS THE STYLED TEXT ON THE PANEL LABEL, RELAYS THE LABEL OUT, THEN FADES IT IN FROM TRANSPARENT
 * TO OPAQUE OVER ONE SECOND.
 */
package R;

import android.text.SpannableStringBuilder;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import app.billiard.PlayerIndicator;

public final class FadeInTextTask implements Runnable {
   public final GameView board;
   public final PlayerIndicator panel;
   public final SpannableStringBuilder text;

   public FadeInTextTask(final GameView view, final PlayerIndicator indicatorPanel, final SpannableStringBuilder content) {
      board = view;
      panel = indicatorPanel;
      text = content;
   }

   @Override
   public final void run() {
      // THE SPANNABLE BUFFER TYPE KEEPS THE BUILDER'S SPANS ON THE LABEL.
      panel.label.setText(text, TextView.BufferType.SPANNABLE);
      panel.layoutLabel();
      final AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
      fade.setDuration(1000);
      // FILLAFTER HOLDS FULL OPACITY AFTER THE FADE ENDS INSTEAD OF DROPPING BACK.
      fade.setFillAfter(true);
      panel.label.startAnimation(fade);
   }
}
