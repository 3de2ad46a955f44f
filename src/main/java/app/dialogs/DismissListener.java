package app.dialogs;

import android.content.DialogInterface;

import com.soltenix.android.poolbilliard.gui.widgets.NumberPicker;

/**
 * Clears the picker's dialogShown flag when its dialog closes, so the next touch opens a new one.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final NumberPicker picker;

    public DismissListener(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.picker.dialogShown = false;
    }
}
