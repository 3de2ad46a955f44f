/*
 * Shows the picker's string items as a list in a dialog anchored to the bottom-left corner,
 * scrolled to the starting index. onCreate builds the rows through an inline adapter and wires
 * taps to the picker. A tap passes its position to selectItem, logs anything thrown and then
 * dismisses. On KitKat and later, show() copies the activity's system UI visibility onto the
 * dialog window before showing it. The adapter holds the items list by reference and reads its
 * size on every call.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.PoolUtils;

import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.gui.widgets.NumberPicker;

import java.util.ArrayList;

/**
 * The list dialog of the ball picker (gui.widgets.NumberPicker): the same dialog as the one inside
 * utils.NumberPicker, but a click is handed to the picker's selectItem.
 */
public final class PickerDialog extends Dialog {
    public final NumberPicker picker;
    public final ArrayList<String> items;
    public final int initialSelection;

    /**
     * startingIndex is used only to scroll the list in onCreate; no row is marked as selected.
     */
    public PickerDialog(NumberPicker picker, Context context, ArrayList<String> items, int startingIndex) {
        super(context, R.style.NumberPickerDialog);
        this.picker = picker;
        this.items = items;
        this.initialSelection = startingIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getContext();
        // 5 sp in pixels, e.g. scaledDensity 3 gives 15 px.
        final int padding = (int) (5 * context.getResources().getDisplayMetrics().scaledDensity);

        setContentView(R.layout.picker_dialog_content);

        ListView listView = (ListView) findViewById(R.id.picker_list);
        // getItem returns null and getItemId returns 0, so the click listener relies only on the
        // position.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row;
                // A row is created and styled only when no recycled view is passed; a recycled row
                // keeps its styling and just gets new text.
                if (convertView == null) {
                    row = new TextView(context);
                    row.setTextSize(30);
                    row.setTextColor(Color.WHITE);
                    row.setShadowLayer(2, 0, 0, Color.BLACK);
                    row.setPadding(padding, 0, padding, 0);
                } else {
                    row = (TextView) convertView;
                }
                // A position past the end of the list leaves the row's previous text in place.
                if (position < items.size())
                    row.setText(items.get(position));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != AdapterView.INVALID_POSITION) {
                    // Catching Throwable means a failing selectItem still reaches dismiss below,
                    // so the dialog closes either way.
                    try {
                        picker.selectItem(position);
                    } catch (Throwable e) {
                        PoolUtils.logException("BilliardApp", e);
                    }
                }
                // Dismissing fires the DismissListener, which lets the picker open a dialog again.
                dismiss();
            }
        });

        listView.setSelection(initialSelection);
        final Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The picker sets its own dimming after show(), so the theme's is cleared here.
        wl.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wl);
        // A touch outside the list cancels the dialog without calling selectItem.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Added while unfocusable, so showing it keeps the activity's full-screen system UI state.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (picker.activity != null)
                getWindow().getDecorView().setSystemUiVisibility(picker.activity.getWindow().getDecorView().getSystemUiVisibility());
            super.show();
            // The flag is cleared after showing, so the dialog window can take focus and input
            // again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
}
