/*
 * Closes the given dialog on click. Both branches of the switch call dismiss, so every mode value
 * behaves the same, including the 0 and 1 that the menu dialogs pass.
 */
package app.game.controls;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    /** Integer code passed by the dialog that uses this listener. */
    public final int     mode;
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int mode) {
        this.mode   = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View btn) {
        switch (mode) {
            case 1:
                dialog.dismiss();
                break;

            default:
                dialog.dismiss();
        }
    }
}
