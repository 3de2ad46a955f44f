package app.game.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.ads.DisplayUtils;
import app.ads.PoolUtils;
import app.billiard.PlayerIndicator;
import app.billiards.ball.Ball;
import R.GameView;
import graphics.BitmapUtils;

/**
 * Draws the shot power bar as up to 19 colored segments, with an optional animated arrow, and maps
 * touches to a fill length and a cue power. PoolUtils.fullscreen selects between two geometries: with
 * it set, segments stack downward from barTop; without it, they stack upward from segmentBottom.
 */
public final class PowerMeter {
    /**
     * Colors run from blue to red, and row i colors segment i. The array length fixes the segment
     * count used in the layout below.
     */
    public static final int[][] rainbowColors = {
            {30, 150, 255},        //0x1e96ff
            {45, 200, 254},        //0x2dc8fe
            {55, 223, 254},        //0x37dffe
            {45, 246, 239},        //0x2df6ef
            {34, 243, 197},        //0x22f3c5
            {44, 242, 161},        //0x2cf2a1
            {45, 237, 59},         //0x2ded3b
            {72, 244, 51},         //0x48f433
            {99, 232, 58},         //0x63e83a
            {129, 243, 35},        //0x81f323
            {142, 244, 44},        //0x8ef42c
            {188, 243, 32},        //0xbcf320
            {232, 251, 28},        //0xe8fb1c
            {247, 197, 51},        //0xf7c533
            {250, 149, 51},        //0xfa9533
            {255, 132, 31},        //0xff841f
            {255, 114, 20},        //0xff7214
            {255, 88, 28},         //0xff581c
            {255, 30, 30},         //0xff1e1e
    };
    /**
     * Semi-transparent dark background behind the power bar.
     */
    public static final int barBackgroundColor = Color.argb(200, 40, 40, 40);
    public static final Matrix identityMatrix = new Matrix();
    /**
     * Static, so the last chosen power carries over to a newly built meter.
     */
    public static float powerFraction = 0.5f;
    public final GameView view;
    public boolean hidden = false;
    public final Bitmap ballBitmap;
    public final Bitmap arrowBitmap;
    public final double arrowWidth;
    public final double ballWidth;
    public final double ballHeight;
    public final RectF barRect = new RectF();
    public final RectF frameRect = new RectF();
    /**
     * Top edge of the bar.
     */
    public final float barTop;
    public final float barHeight;
    /**
     * Vertical thickness of a single colored segment.
     */
    public final float segmentHeight;
    /**
     * Gap between consecutive colored segments.
     */
    public final float segmentGap;
    /**
     * Bottom edge of the bar background.
     */
    public final float barBottom;
    /**
     * Length of the bar background (barBottom minus its start).
     */
    public final float barLength;
    public final CueController powerModel;
    public final float horizontalPadding;
    public final float verticalPadding;
    public final float segmentBottom;
    public final float barWidth;
    public final float minFill;
    public float barX;
    public boolean extendedFrame = true;
    public float dragOffset;
    public int frameIndex = 0;
    public int cycleCount = 0;
    public float fillWidth;
    /**
     * Stops the arrow animation when set.
     */
    public boolean finished = false;
    /**
     * Touch state kept by GameView: a drag on the bar is under way, the bar was touched, a hide is
     * pending.
     */
    public boolean dragging, touched, pendingHide;

    public PowerMeter(GameView gameView, CueController controller,
                      Bitmap ball, Bitmap arrow) {
        view = gameView;
        powerModel = controller;
        ballBitmap = ball;
        ballWidth = ball.getWidth();
        ballHeight = ball.getHeight();
        arrowBitmap = arrow;
        arrowWidth = arrow.getWidth();
        //layout geometry
        double width = DisplayUtils.screenMinSide * 0.30000001192092896;
        double baseWidth = BoardView.frame;
        // width = min(0.9 × frame, 0.3 × minSide − frame). For minSide 1080 and frame 100 this is
        // min(90, 224) = 90.
        width = (float) Math.min(0.8999999761581421 * baseWidth, (float) (width - baseWidth));
        float startX = (float) (BoardView.frame + width);
        barBottom = (float) (startX + BoardView.sideRailLength - width * 2);
        barLength = barBottom - startX;
        horizontalPadding = (float) DisplayUtils.spacing30;
        verticalPadding = (float) DisplayUtils.spacing50Cached;
        barWidth = (float) (PoolUtils.fullscreen
                ? BoardView.inset * 0.800000011920929f
                : DisplayUtils.spacing40);

        // barWidth must be assigned before this call, because with fullscreen set the right-side barX
        // subtracts barWidth.
        updateX();
        if (!PoolUtils.fullscreen) {
            barTop = (float) DisplayUtils.powerBarTop;
        } else {
            barTop = startX;
        }
        barHeight = (float) (PoolUtils.fullscreen ? barLength : DisplayUtils.powerBarHeight);
        // Touch input cannot shrink the fill below 3% of the bar, or below 0 with fullscreen set.
        minFill = PoolUtils.fullscreen ? barHeight * 0f : barHeight * 0.03f;
        //-- segment geometry --
        float ratio = (float) (DisplayUtils.spacing4 / DisplayUtils.spacing12);
        // barHeight holds 19 segments and 18 gaps, with each gap ratio times a segment. For
        // barHeight 400 and ratio 1/3: unitH = 400 / 25 = 16, so segments are 16 and gaps round to
        // 5.
        float unitH = barHeight / ((rainbowColors.length - 1f) * ratio + rainbowColors.length);
        segmentHeight = Math.round(unitH);
        segmentGap = Math.round(unitH * ratio);
        segmentBottom = barTop + barHeight - segmentHeight;
        // With fullscreen set the bar starts empty. Otherwise the last fraction is restored, falling
        // back to 0.5 when it is below 3%.
        if (PoolUtils.fullscreen) {
            setPower(0.0f);
        } else if (powerFraction < 0.03f) {
            setPower(0.5f);
        } else {
            setPower(powerFraction);
        }
        updateFrame();
    }

    public void drawBar(Canvas canvas, Paint paint) {
        //-- background & ball marker --
        if (PoolUtils.fullscreen) {
            paint.setColor(barBackgroundColor);
            float cornerRadius = (float) (Ball.BALL_RADIUS * 0.5);
            float left = barX;
            float top = barTop;
            float right = barX + barWidth - 0;
            float bottom = barBottom;
            // On a NoSuchMethodError the matching flag is cleared, so later frames go straight to
            // the next variant. drawRect is the final fallback.
            if (BitmapUtils.floatRoundRectAvailable) {
                try {
                    canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);
                } catch (NoSuchMethodError e) {
                    BitmapUtils.floatRoundRectAvailable = false;
                    RectF rect = new RectF(left, top, right, bottom);
                    if (BitmapUtils.rectFRoundRectAvailable) {
                        try {
                            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                        } catch (NoSuchMethodError e2) {
                            BitmapUtils.rectFRoundRectAvailable = false;
                            canvas.drawRect(rect, paint);
                        }
                    } else {
                        canvas.drawRect(rect, paint);
                    }
                }
            } else {
                RectF rect = new RectF(left, top, right, bottom);
                if (BitmapUtils.rectFRoundRectAvailable) {
                    try {
                        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                    } catch (NoSuchMethodError e3) {
                        BitmapUtils.rectFRoundRectAvailable = false;
                        canvas.drawRect(rect, paint);
                    }
                } else {
                    canvas.drawRect(rect, paint);
                }
            }
            paint.setAlpha(255);
            //ball marker
            double halfWidth = ballWidth / 2.0;
            double halfH = ballHeight / 2.0;
            double translateX = barX + barWidth / 2.0f - halfWidth;
            double translateY = barTop + fillWidth + halfWidth;
            Matrix transform = new Matrix();
            transform.setTranslate((float)translateX, (float)translateY);
            Matrix pivot = new Matrix();
            pivot.setRotate(-90.0f, (float)halfWidth, (float)halfH);
            Matrix combined = new Matrix();
            combined.setConcat(transform, pivot);
            // The translated and rotated matrix is used only for the ball bitmap and is reset to
            // identity right after.
            canvas.setMatrix(combined);
            int srcLeft = (int)((int)(fillWidth + ballWidth) - barLength + halfH);
            Rect sub = new Rect(srcLeft, 1, (int)ballWidth, (int)ballHeight);
            canvas.drawBitmap(ballBitmap, sub, sub, paint);
            canvas.setMatrix(identityMatrix);
            paint.setAlpha(255);
        }
        //-- colored fill segments --
        float segSpan = segmentGap + segmentHeight;
        // Visible segments = ceil(fill / (gap + segment)), capped at 19. A fill of 100 with a span
        // of 21 shows 5.
        int segCount = (int)Math.ceil(fillWidth / segSpan);
        int visibleMax = Math.min(rainbowColors.length, segCount);
        if (PoolUtils.fullscreen) {
            //draw top-to-bottom
            for (int i = 0; i < visibleMax; ++i) {
                int[] c = rainbowColors[i];
                paint.setARGB(255, c[0], c[1], c[2]);
                float fromTop = segmentGap + segmentHeight;
                float segTop = barTop + fromTop * i;
                float segBottom = segTop + segmentHeight;
                float left = barX;
                float right = left + barWidth;
                canvas.drawRect(left, segTop, right, segBottom, paint);
            }
        } else {
            //draw bottom-to-top
            for (int i = 0; i < visibleMax; ++i) {
                int[] c = rainbowColors[i];
                paint.setARGB(255, c[0], c[1], c[2]);
                float fromBottom = segmentGap + segmentHeight;
                // Segments stack upward from segmentBottom. Here segBottom holds the upper edge
                // and segTop the lower one.
                float segBottom = segmentBottom - fromBottom * i;
                float segTop = segBottom + segmentHeight;
                float left = barX;
                float right = left + barWidth;
                canvas.drawRect(left, segBottom, right, segTop, paint);
            }
        }
    }

    public boolean drawArrow(Canvas canvas, Paint paint) {
        // Returning false tells the caller the hint animation is over, after three passes or once
        // finished is set.
        if (cycleCount >= 3 || finished) {
            return false;
        }
        //moving arrow that indicates current power
        float travelRange = barHeight * 0.8f;
        // The step scales with the mean frame time. At an average of 15 it is 1/200 of 80% of
        // barHeight per frame.
        float stepSize = (float)(travelRange / 200.0) * (float)(view.frameTimer.average / 15.0);
        float arrowX = (float)(barX + barWidth / 2.0f - arrowWidth / 2.0);
        float arrowY = barTop + stepSize * frameIndex;
        canvas.drawBitmap(arrowBitmap, arrowX, arrowY, paint);
        ++frameIndex;
        // once past the travel range, restart the animation;
        // three cycles in total
        if (arrowY > barTop + travelRange) {
            frameIndex = 0;
            ++cycleCount;
        }
        return true;
    }

    public void updateFrame() {
        // barX is recomputed first because the bar side depends on powerBarSide, which can change
        // after construction.
        updateX();
        updatePadding();
        frameRect.set(barX, barTop, barX + barWidth, barTop + barHeight);
        //grow the frame around the bar
        if (PoolUtils.fullscreen) {
            float wantWidth = Math.min((float)(DisplayUtils.screenMaxSide * 0.3),
                    1.2f * barHeight);
            float wantHeight = (float) DisplayUtils.screenMinSide;
            float gotWidth = frameRect.width();
            if (wantWidth >= gotWidth) {
                float extra = wantWidth - gotWidth;
                frameRect.left -= extra;
                frameRect.right += extra;
            }
            float gotHeight = frameRect.height();
            if (wantHeight >= gotHeight) {
                float extra = (wantHeight - gotHeight) / 2;
                frameRect.top -= extra;
                frameRect.bottom += extra;
            }
        } else {
            float paddingX = 3 * barWidth;
            float paddingY = 10.0f * verticalPadding;
            frameRect.left -= paddingX;
            frameRect.right += paddingX;
            frameRect.top -= paddingY;
            frameRect.bottom += paddingY;
        }
    }

    /**
     * With fullscreen set, the bar sits at the board's right edge when powerBarSide is 1 and at
     * originX otherwise. Without fullscreen it sits at DisplayUtils.powerBarX.
     */
    public void updateX() {
        barX = (float) (PoolUtils.fullscreen
                ? PoolUtils.powerBarSide == 1
                ? BoardView.originX + BoardView.canvasWidth - barWidth
                : BoardView.originX
                : DisplayUtils.powerBarX);
    }

    public void updatePadding() {
        // Starts from the bar itself. With fullscreen set it is widened to at least minWidth and 65%
        // of the canvas height; otherwise it is padded by fixed spacing.
        barRect.set(barX, barTop, barX + barWidth, barTop + barHeight);
        if (PoolUtils.fullscreen) {
            float minWidth = (float) Math.max(BoardView.inset,
                    Math.min(BoardView.inset + Ball.BALL_DIAMETER, 2.5d * (Ball.BALL_DIAMETER)));
            if (extendedFrame) {
                minWidth += (float) Ball.BALL_DIAMETER;
            }
            float minHeight = (float) (0.65d * BoardView.canvasHeight);
            float gotWidth = barRect.width();
            if (minWidth >= gotWidth) {
                float extra = minWidth - gotWidth;
                barRect.left -= extra;
                barRect.right += extra;
            }
            float gotHeight = barRect.height();
            if (minHeight >= gotHeight) {
                float extra = (minHeight - gotHeight) / 2;
                barRect.top -= extra;
                barRect.bottom += extra;
            }
        } else {
            barRect.left -= horizontalPadding;
            barRect.right += horizontalPadding;
            barRect.top -= verticalPadding;
            barRect.bottom += verticalPadding;
        }
    }

    /**
     * sets visible fill width and derives powerValue from a fraction.
     */
    public void setPower(float fraction) {
        // The argument is a fill fraction from 0 to 1. Power uses max(fraction, minPower), so an
        // empty bar still yields the minimum power.
        fillWidth = barHeight * fraction;
        powerFraction = fraction;
        powerModel.powerValue = DisplayUtils.spacing18 *
                (CueController.powerScale *
                        Math.max(fraction, CueController.minPower));
    }

    /**
     * Sets the power from a touch position on the bar.
     */
    public void setFromTouch(float touchPosition, PlayerIndicator player) {
        float newFill;
        if (PoolUtils.fullscreen) {
            // The fill is measured from the drag start and clamped to [minFill, barHeight].
            newFill = touchPosition - dragOffset;
            if (newFill <= minFill) {
                newFill = minFill;
            } else if (newFill > barHeight) {
                newFill = barHeight;
            }
        } else {
            // The fill is measured up from the bar's bottom edge. With barTop 100, barHeight 400
            // and a touch at 300, the fill is 200, a fraction of 0.5.
            newFill = barTop + barHeight - touchPosition;
            if (newFill <= minFill) {
                newFill = minFill;
            } else if (newFill > barHeight) {
                newFill = barHeight;
            }
        }
        // The fraction is also copied to the player's lastPower before power is derived.
        fillWidth = newFill;
        powerFraction = fillWidth / barHeight;
        player.lastPower = powerFraction;
        powerModel.powerValue = DisplayUtils.spacing18 *
                (CueController.powerScale *
                        Math.max(powerFraction, CueController.minPower));
    }

    /**
     * Hides the bar; PotAnalysisThread reads hidden.
     */
    public void hide() {
        hidden = true;
    }
}
