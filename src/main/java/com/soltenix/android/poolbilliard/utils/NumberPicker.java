/*
 * A custom view draws a single text label sized to its height and, on touch, opens a themed list
 * dialog of string items anchored to the bottom-left of the screen. Tapping a row stores that
 * row's position as the value, notifies the registered listener and closes the dialog. A
 * dialogShowing flag, set when the dialog opens and cleared by dismissDialog and by the dialog's
 * dismiss listener, keeps further touches from stacking dialogs. On KitKat and newer the dialog is
 * shown unfocusable while copying the activity's system UI flags, using the activity given by
 * setActivity.
 */
package com.soltenix.android.poolbilliard.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.android.poolbilliard.R;

import app.ads.PoolUtils;

import java.util.ArrayList;

/*
 * A view showing a title; touching it opens a list dialog to pick a value.
 */

public class NumberPicker extends View {

    /**
     * Screen size is read once in the constructor, so the measure caps stay fixed even if the
     * display later rotates.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int value = 0;
    private int fillColor = Color.BLACK;
    private int textColor = Color.WHITE;
    private boolean dimBackground = false;
    private OnValueChangedListener valueListener = null;
    private PickerDialog dialog;
    private String title = "Balls";
    /**
     * The paint and bounds are reused across draws, and onDraw resets color and text size each
     * time.
     */
    private Paint textPaint = new Paint();
    private Rect textBounds = new Rect();
    private ArrayList<String> items;
    private Activity activity;
    /**
     * True from opening until dismissal, so touches while the dialog is up do not create a second
     * one.
     */
    private boolean dialogShowing = false;

    public NumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.value = 0;
        this.fillColor = Color.BLACK;
        this.textColor = Color.WHITE;
        this.dimBackground = false;
        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    public interface OnValueChangedListener
    {
        public abstract void onValueChanged(int result);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Only the title is drawn, never the numeric value, and text size is 70% of the measured
        // height: a view 100 px tall gets 70 px text.
        float h = getMeasuredHeight();
        textPaint.setColor(textColor);
        textPaint.setTextSize(h * .7f);
        textPaint.setAntiAlias(true);
        String text = title;
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float lh = textBounds.height();
// draw text near the left edge, just above the bottom.
        canvas.drawText(text, lh * .25f, (h - (lh * .04f + textBounds.bottom)), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int mw = measureWidth(widthMeasureSpec);
        int mh = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mw, mh);
    }

    private int measureWidth(int measureSpec)
    {
        int result = 0;

        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        // On a 1080 px wide screen max is 216: AT_MOST 150 yields 150, UNSPECIFIED yields 216, and
        // EXACTLY uses specSize even when it is larger than max.
        int max = (int) (0.2f * screenWidth);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = max;
                break;
            case MeasureSpec.AT_MOST:
                result = max <= specSize ? max : specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
        }

        return result;
    }

    private int measureHeight(int measureSpec)
    {
        int result = 0;

        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        // Same rule as width, capped at a tenth of screen height: a 1920 px tall screen gives 192.
        int max = (int) (0.1f * screenHeight);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = max;
                break;
            case MeasureSpec.AT_MOST:
                result = max <= specSize ? max : specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
        }

        return result;
    }

    public void dismissDialog()
    {
        // The flag is reset here as well as in the dismiss listener, so a later touch can open a
        // fresh dialog.
        if (dialogShowing && dialog != null) {
            dialog.dismiss();
            dialogShowing = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try {
            // Every touch event type reaches this check, so the first event of a gesture opens the
            // dialog and later ones are consumed without action, because the method always returns
            // true.
            if (!dialogShowing) {
                // The current value doubles as the starting row, so the list scrolls to the row at
                // that position.
                dialog = new PickerDialog(getContext(), R.style.NumberPickerDialog, items, value);
                dialog.show();
                dialogShowing = true;
                // Registered after show, it still catches later dismissals by outside tap, back
                // key or row click.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        dialogShowing = false;
                    }
                });
                // The first show runs PickerDialog.onCreate, which clears the dim flag, so this
                // step, taken after show, decides whether dimming ends up on.
                if (dimBackground) {
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.dimAmount = 0.5f;
                    dialog.getWindow().setAttributes(lp);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                else
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception e) {
        }

        return true;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener)
    {
        valueListener = listener;
    }

    /**
     * The listener is called synchronously before the redraw, and passing false updates the value
     * silently.
     */
    public void setValue(int number, boolean notifyListener)
    {
        value = number;
        if (valueListener != null && notifyListener)
            valueListener.onValueChanged(number);
        invalidate();
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Stored by reference and handed to each new dialog, so edits to the list show the next time
     * the dialog opens.
     */
    public void setArray(ArrayList<String> items)
    {
        this.items = items;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Used only to copy the activity's system UI visibility onto the dialog, and if it is never
     * set that copy is skipped.
     */
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Inner rather than static, so row clicks can call the picker's setValue and the dialog can
     * read its activity field.
     */
    private class PickerDialog extends Dialog {
        private ArrayList<String> items;
        private int selectedIndex = 0;
        /**
         * initialSelection is the row scrolled to when the content is built, while selectedIndex
         * records the last clicked row.
         */
        private int initialSelection = 0;

        public PickerDialog(Context context, int theme, ArrayList<String> items, int startingIndex)
        {
            super(context, theme);
            this.initialSelection = startingIndex;
            this.items = items;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            final Context context = getContext();
            // Horizontal row padding of 5 scaled pixels: 15 px at a scaledDensity of 3.
            final int padding = (int) (5 * context.getResources().getDisplayMetrics().scaledDensity);

            setContentView(R.layout.picker_dialog_content);

            ListView listView = (ListView) findViewById(R.id.picker_list);
            listView.setAdapter(new BaseAdapter() {

                @Override
                public int getCount()
                {
                    return items.size();
                }

                @Override
                public Object getItem(int position)
                {
                    return null;
                }

                @Override
                public long getItemId(int position)
                {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    // Rows are recycled, so styling happens only when a new TextView is created
                    // and reused views just receive new text.
                    TextView user = null;
                    if (convertView == null) {
                        user = new TextView(context);
                        user.setTextSize(30);
                        user.setTextColor(Color.WHITE);
                        user.setShadowLayer(2, 0, 0, Color.BLACK);
                        user.setPadding(padding, 0, padding, 0);
                    }
                    else {
                        user = (TextView) convertView;
                    }

                    // A position beyond the current list size leaves the recycled view's old text
                    // in place.
                    if (position < items.size())
                        user.setText(items.get(position));

                    return user;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                {
                    if (position != AdapterView.INVALID_POSITION) {
                        try {
                            selectedIndex = position;
                            // Passing true makes setValue notify the picker's listener, and any
                            // throwable from it is logged so the dismiss below still runs.
                            setValue(selectedIndex, true);
                        } catch (Throwable e) {
                            PoolUtils.logException("", e);
                        }
                    }

                    dismiss();
                }
            });

            listView.setSelection(initialSelection);
            final Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // Window anchored to the bottom-left with the dim flag removed, and an outside touch
            // cancels it.
            wl.gravity = Gravity.LEFT | Gravity.BOTTOM;
            wl.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wl);
            setCanceledOnTouchOutside(true);
        }

        @Override
        public void show()
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                showWithoutFocus();
            else
                super.show();
        }

        // shows the dialog unfocusable so the activity's system UI state is kept
        private void showWithoutFocus()
        {
            // The flag is set before super.show adds the window and cleared right after, so the
            // shown dialog can again take focus and key input.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            syncSystemUiVisibility();

            super.show();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        private void syncSystemUiVisibility()
        {
            if (activity != null)
                getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }
}
