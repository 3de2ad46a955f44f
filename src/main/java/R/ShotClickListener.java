package R;

import android.app.Dialog;
import android.view.View;

/**
 * LOCKS THE CUE ON THE BALL AT THE POINT CAPTURED AT CONSTRUCTION, REDRAWS THE BOARD, THEN CLOSES
 * THE DIALOG.
 */
public final class ShotClickListener implements View.OnClickListener {
   public final GameView board;
   public final float touchX;
   public final float touchY;
   public final Dialog dialog;

   public ShotClickListener(final GameView view, final float x, final float y, final Dialog shotDialog) {
      board = view;
      touchX = x;
      touchY = y;
      dialog = shotDialog;
   }

   @Override
   public final void onClick(final View v) {
      board.cue.lockOn(touchX, touchY);
      board.invalidate();
      dialog.dismiss();
   }
}
