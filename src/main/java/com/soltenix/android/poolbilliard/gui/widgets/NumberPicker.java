/*
 * Custom view drawn as a filled box with a text label. Any touch opens a PickerDialog that lists
 * items from the current selectedIndex. selectItem applies a chosen index: it maps the index
 * through the ad holder's ballIds to a ball id and finds that ball among the GameView balls. It
 * then shows a line to a pocket, sets the cue ball, or logs an error, and redraws both views.
 * Sizes come from the DisplayUtils screen sides read at construction. dialogShown keeps repeated
 * touches from opening a second dialog.
 */
package com.soltenix.android.poolbilliard.gui.widgets;

import app.listeners.AdHolder;

import R.GameView;

import app.dialogs.DismissListener;
import app.dialogs.PickerDialog;

import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.billiards.ball.Ball;

import widgets.AdTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.R;
import com.google.android.gms.internal.ads.Ad;

import java.util.ArrayList;
import java.util.Iterator;

public class NumberPicker extends View {
    /**
     * The strings the dialog lists; set through setArray, and null until then.
     */
    public ArrayList items;
    /**
     * The longer screen side from DisplayUtils, used as the base for the preferred width.
     */
    public int screenWidth;
    public int screenHeight;
    public int selectedIndex;
    public final Paint paint;
    public final Rect textBounds;
    public Activity activity;
    public String label;
    public int backgroundColor;
    public int textColor;
    public boolean dimBehind;
    public PickerDialog dialog;
    public boolean dialogShown;
    /**
     * Optional; when it is null, selectItem only records the index and redraws this view.
     */
    public AdHolder adHolder;

    public NumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.selectedIndex = 0;
        this.backgroundColor = Color.BLACK;
        this.textColor = Color.WHITE;
        this.dimBehind = false;
        this.adHolder = null;
        this.label = "Balls";
        this.paint = new Paint();
        this.textBounds = new Rect();
        this.dialogShown = false;
        // The picker declares no styled attributes, so the defaults above stay: opaque black
        // background, white text, no dimming, first item. The label is R.string.pool_bgcolor.
        this.label = context.getString(R.string.pool_bgcolor);
        // The screen sides are read once here, so later changes to DisplayUtils are not picked up.
        getScreenSize();
    }

    private void getScreenSize() {
        // The longer side becomes the width and the shorter the height, so a 1080x1920 screen
        // gives 1920 and 1080.
        this.screenWidth = (int) DisplayUtils.screenMaxSide;
        this.screenHeight = (int) DisplayUtils.screenMinSide;
    }

    public final void selectItem(int index) {
        this.selectedIndex = index;
        AdHolder adHolder = this.adHolder;
        if (adHolder != null) {
            // The ballIds entry at this index is parsed as the ball id; a non-numeric entry throws
            // NumberFormatException.
            int ballId = Integer.parseInt(adHolder.ad.ballIds.get(index));
            GameView gameView = adHolder.ad.gameView;
            Iterator<Ball> it = gameView.balls.iterator();
            Ball picked;
            // Linear search. picked stays null when no ball has the id, and that null is passed to
            // GameView.isActive.
            while (true) {
                if (!it.hasNext()) {
                    picked = null;
                    break;
                }
                Ball ball = it.next();
                if (ball.id == ballId) {
                    picked = ball;
                    break;
                }
            }
            // When GameView.isActive rejects the ball, the id is logged with the suffix e03, so id
            // 7 logs 7e03. cueBallInHand takes priority over ballPickEnabled, and with neither
            // flag set the game state is left unchanged.
            if (!GameView.isActive(picked)) {
                PoolUtils.logError("GameView", ballId + "e03");
            } else if (gameView.cueBallInHand) {
                gameView.hideBallPicker();
                gameView.showLineToPocket(picked);
            } else if (gameView.ballPickEnabled) {
                gameView.cue.setCueBall(picked);
            }
            (adHolder.ad.gameView).invalidate();
            Ad ad = adHolder.ad;
            ad.activity.runOnUiThread(new AdTask(ad, 2));
        }
        this.invalidate();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        float measuredHeight = this.getMeasuredHeight();
        float measuredWidth = this.getMeasuredWidth();
        // A one-pixel inset leaves a margin on each side that the box does not paint.
        float inset = 1;
        Paint paint = this.paint;
        paint.setColor(this.backgroundColor);
        canvas.drawRect(inset, inset, measuredWidth - inset, measuredHeight - inset, paint);
        paint.setColor(this.textColor);
        // The text size is 70% of the view height, so a height of 108 gives 75.6.
        paint.setTextSize(measuredHeight * 0.7f);
        paint.setAntiAlias(true);
        String str = this.label;
        Rect rect = this.textBounds;
        paint.getTextBounds(str, 0, str.length(), rect);
        float height = rect.height();
        // x is a quarter of the text height, and the baseline sits rect.bottom plus 4% of the text
        // height above the bottom edge. With height 108, text height 60 and bottom 12, this gives
        // x 15 and baseline 108 - 14.4 = 93.6.
        canvas.drawText(str, height * 0.25f, measuredHeight - (height * 0.04f + rect.bottom), paint);
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST caps the
        // preferred size, EXACTLY keeps the parent's size, and UNSPECIFIED uses the preferred
        // size. The preferred width is 20% of screenWidth, so 1920 gives 384.
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int preferredWidth = (int) (this.screenWidth * 0.2f);
        if (mode != View.MeasureSpec.AT_MOST) {
            size = mode != View.MeasureSpec.EXACTLY ? preferredWidth : size;
        } else {
            size = Math.min(preferredWidth, size);
        }
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
        // Height follows the same rule as width with 10% of screenHeight, so 1080 gives 108.
        int preferredHeight = (int) (this.screenHeight * 0.1f);
        if (mode2 != View.MeasureSpec.AT_MOST) {
            if (mode2 != View.MeasureSpec.EXACTLY) {
                size2 = preferredHeight;
            }
        } else {
            size2 = Math.min(preferredHeight, size2);
        }
        this.setMeasuredDimension(size, size2);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            // Any motion event action opens the dialog, not only a completed tap. true is always
            // returned, so this view keeps the whole gesture.
            if (this.dialogShown) {
                return true;
            }
            PickerDialog pickerDialog = new PickerDialog(this, this.getContext(), this.items, this.selectedIndex);
            this.dialog = pickerDialog;
            pickerDialog.show();
            // dialogShown is set right after show, so events arriving while the dialog is up
            // return early.
            this.dialogShown = true;
            this.dialog.setOnDismissListener(new DismissListener(this));
            // A dimAmount of 0.5 darkens the activity behind the dialog
            // by half.
            if (this.dimBehind) {
                WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
                attributes.dimAmount = 0.5f;
                this.dialog.getWindow().setAttributes(attributes);
                this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                // Without dimming, the flag is cleared explicitly, so the window keeps the
                // activity behind it undimmed.
                this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception e) {
            // Failures are swallowed and logged only when PoolUtils.debugLogging is set.
            if (PoolUtils.debugLogging) {
                Log.e("BilliardApp", "ontouch: ", e);
            }
        }
        return true;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setArray(ArrayList<String> arrayList) {
        // The list is stored by reference and read when the next dialog is opened.
        this.items = arrayList;
    }
}
