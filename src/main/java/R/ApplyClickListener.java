/*
 * ON CLICK, AIMS THE CUE AT THE BOARD'S SELECTED BALL, THEN REDRAWS THE BOARD AND CLOSES THE
 * DIALOG.
 */
package R;

import android.app.Dialog;
import android.view.View;

public final class ApplyClickListener implements View.OnClickListener {
   public final GameView board;
   public final Dialog dialog;

   public ApplyClickListener(final GameView view, final Dialog shotDialog) {
      board = view;
      dialog = shotDialog;
   }

   @Override
   public final void onClick(final View v) {
      // WITH NO SELECTION THE CUE TARGET STAYS AS IT WAS, BUT THE DIALOG STILL CLOSES.
      if (board.selectedBall != null) {
         board.cue.setTargetBall(board.selectedBall);
      }
      board.invalidate();
      dialog.dismiss();
   }
}
