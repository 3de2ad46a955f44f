/*
 * Static bitmap and window helpers for the game's drawing: decodes resources downsampled and then
 * scaled to exact sizes, flips, rotates and stacks bitmaps, draws number badges, and switches the
 * activity to immersive fullscreen. decodeBounds and decodeScaled form a pair: the first fills
 * outWidth and outHeight from a bounds-only decode or from imageSizeTable, and the second picks
 * inSampleSize and scales. sizeChecked and sizeMatches are shared state that decide when the table
 * is trusted. makeNumberBitmap sizes its text from density, screenSizeFactor and BoardView.inset.
 */
package graphics;

import app.game.controls.BoardView;

import app.ads.PoolUtils;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.soltenix.android.poolbilliard.GameActivity;
import com.soltenix.android.poolbilliard.R;
import com.soltenix.android.poolbilliard.utils.App;

public abstract class BitmapUtils {
    /**
     * Set once the first resource found in imageSizeTable has had its real bounds compared with
     * the table.
     */
    public static boolean sizeChecked;
    /**
     * Whether that comparison agreed; only then does decodeBounds read later sizes from the table
     * instead of the resource.
     */
    public static boolean sizeMatches;
    public static int[][] imageSizeTable;
    public static final int[] rotationIndices = {0, 1, 2, 3};
    public static boolean floatRoundRectAvailable = true;
    public static boolean rectFRoundRectAvailable = true;
    public static boolean landscapeFlag;
    public static boolean portraitFlag;
    public static boolean hasSideInset;
    public static double density;
    public static double scaledDensity;
    public static double screenSizeFactor;
    public static double fontScale;
    /**
     * Index 0 is the cue ball and index n is the ball numbered n.
     */
    public static final int[] ballResIds = {
            R.drawable.ball_cue, R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3,
            R.drawable.ball_4, R.drawable.ball_5, R.drawable.ball_6, R.drawable.ball_7,
            R.drawable.ball_8, R.drawable.ball_9, R.drawable.ball_10, R.drawable.ball_11,
            R.drawable.ball_12, R.drawable.ball_13, R.drawable.ball_14, R.drawable.ball_15
    };
    public static final int[] tableResIds = {R.drawable.cloth, R.drawable.cushion, R.drawable.rails, R.drawable.shadow};

    /**
     * Places top over bottom, left-aligned: a 100x20 over an 80x30 gives 100x50, and pixels that
     * neither source covers stay transparent.
     */
    public static Bitmap stackBitmaps(Bitmap top, Bitmap bottom) {
        int w = Math.max(top.getWidth(), bottom.getWidth());
        int h = top.getHeight();
        h += bottom.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        canvas.drawBitmap(top, 0.0F, 0.0F, paint);
        canvas.drawBitmap(bottom, 0.0F, top.getHeight(), paint);
        return result;
    }

    /**
     * Text size is clamped between 16 and 20 times density*screenSizeFactor, with 90% of the box
     * height as the preferred value. The lower bound wins if they conflict. At scale 1 and inset 30,
     * 0.9*22.9 = 20.6, giving size 20.
     */
    public static Bitmap makeNumberBitmap(int number) {
        float maxHeight = (float) (BoardView.inset * 0.7636363636363637);
        float maxHeight2 = 0.9F * maxHeight;
        float textSize = (float) Math.max(16.0 * density * screenSizeFactor, Math.min(20.0 * density * screenSizeFactor, maxHeight2));
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        String digits = "0123456789";
        paint.getTextBounds(digits, 0, 10, bounds);
        // Average digit width taken from the bounds of all ten digits, so every number gets the
        // same width per digit whatever its glyphs.
        float digitWidth = (float) bounds.width() / 10;
        float digitHeight = 0.5F + (float) bounds.height();
        String numStr = String.valueOf(number);
        paint.getTextBounds(numStr, 0, numStr.length(), bounds);
        float textWidth = 0.5F + (float) bounds.width();
        // One spare digit width of padding: "12" gets a box three digit widths wide.
        float boxWidth = digitWidth * (numStr.length() + 1);
        float boxHeight = (float) (BoardView.inset * 0.7636363636363637);
        // Caps the height at 1.6 digit heights, so a large inset does not give a tall, mostly
        // empty badge.
        float boxHeight2 = Math.min(boxHeight, 1.6F * digitHeight);
        int finalWidth = (int) Math.ceil(boxWidth);
        int finalHeight = (int) Math.ceil(boxHeight2);
        Bitmap result = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        paint.setColor(-15724528);
        // Fills the whole bitmap with the background colour before the paint switches to the text
        // colour.
        canvas.drawRect(0.0F, 0.0F, finalWidth, finalHeight, paint);
        paint.setColor(-3158065);
        // Centres the text. The Rect now holds the number's own bounds from the second
        // getTextBounds call, and subtracting its left and bottom turns the glyph box corner into
        // drawText's origin and baseline.
        float textX = (finalWidth - textWidth) * 0.5F;
        float textY = finalHeight - (finalHeight - digitHeight) * 0.5F;
        canvas.drawText(numStr, textX - bounds.left, textY - bounds.bottom, paint);
        return result;
    }

    /**
     * Expects options filled by decodeBounds. The sample size is half the smaller whole ratio of
     * source to target, and at least 1. A 400x400 resource aimed at 90x90 has ratios 4.44, floor 4
     * and sample 2, so it decodes at 200x200 and is then scaled by 0.45.
     */
    public static Bitmap decodeScaled(Resources res, BitmapFactory.Options options, int resId, double targetWidth, double targetHeight) {
        int origWidth = options.outWidth;
        int origHeight = options.outHeight;
        int sampleSize = 1;
        if ((double) origHeight > targetHeight || (double) origWidth > targetWidth) {
            double heightRatio = origHeight / targetHeight;
            double widthRatio = (double) origWidth / targetWidth;
            int minRatio = (int) Math.min(Math.floor(heightRatio), Math.floor(widthRatio));
            sampleSize = Math.max(1, minRatio / 2);
        }
        options.inSampleSize = sampleSize;
        // Cleared so the same options object now decodes pixels rather than only bounds.
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeResource(res, resId, options);
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // The factors come from the decoded size, so the output is about ceil(target) on each side
        // whatever sampling was applied.
        float scaleW = (float) Math.ceil(targetWidth) / srcWidth;
        float scaleH = (float) Math.ceil(targetHeight) / srcHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        Bitmap scaled = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
        if (scaled.isRecycled()) return src;
        // createBitmap can hand back the source itself when no change is needed, so src is
        // recycled only if a distinct bitmap came back.
        if (!scaled.equals(src)) src.recycle();
        return scaled;
    }

    public static Bitmap decodeScaledResource(Resources res, int resId, double targetWidth, double targetHeight) {
        BitmapFactory.Options options = decodeBounds(res, resId);
        return decodeScaled(res, options, resId, targetWidth, targetHeight);
    }

    public static Bitmap decodeScaledByFactor(Resources res, int resId, double widthFactor, double heightFactor) {
        BitmapFactory.Options options = decodeBounds(res, resId);
        // The factors multiply the bounds size: 0.5 on a 96x96 resource targets 48x48.
        double targetWidth = (double) options.outWidth * widthFactor;
        double targetHeight = (double) options.outHeight * heightFactor;
        return decodeScaled(res, options, resId, targetWidth, targetHeight);
    }

    public static Bitmap flipHorizontal(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        // Mirrors left to right; createBitmap translates the result back so it keeps the source's
        // size.
        matrix.postScale(-1.0F, 1.0F);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    public static Bitmap flipVertical(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(1.0F, -1.0F);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    /**
     * Linear search of a lazily built table; it returns null for a resource that is not listed,
     * which sends decodeBounds back to a real bounds decode.
     */
    public static Point getImageSize(int resId) {
        if (imageSizeTable == null) {
            // resource id, width, height
            imageSizeTable = new int[][]{{2131099651, 100, 100}, {2131099652, 100, 100}, {2131099654, 76, 55}, {2131099653, 76, 55},
                    {2131099671, 96, 96}, {2131099672, 96, 96}, {2131099673, 61, 38}, {2131099674, 96, 96},
                    {2131099675, 96, 96}, {2131099655, 96, 96}, {2131099656, 96, 96}, {2131099657, 96, 96},
                    {2131099658, 96, 96}, {2131099659, 96, 96}, {2131099660, 96, 96}, {2131099661, 96, 96},
                    {2131099662, 96, 96}, {2131099663, 96, 96}, {2131099664, 96, 96}, {2131099665, 96, 96},
                    {2131099666, 96, 96}, {2131099667, 96, 96}, {2131099668, 96, 96}, {2131099669, 96, 96},
                    {2131099670, 96, 96}, {2131099684, 400, 400}, {2131099708, 1400, 64}, {2131099730, 300, 300},
                    {2131099731, 260, 180}, {2131099735, 20, 36}, {2131099736, 690, 126}, {2131099732, 690, 165},
                    {2131099733, 690, 165}, {2131099734, 690, 165}, {2131099739, 196, 196}, {2131099738, 400, 400},
                    {2131099740, 88, 101}, {2131099741, 83, 37}, {2131099742, 37, 31}, {2131099744, 800, 480},
                    {2131099743, 532, 340}, {2131099745, 96, 96}, {2131099746, 96, 96}};
        }
        for (int i = 0; i < imageSizeTable.length; i++) {
            if (imageSizeTable[i][0] == resId) {
                int w = imageSizeTable[i][1];
                int h = imageSizeTable[i][2];
                return new Point(w, h);
            }
        }
        return null;
    }

    public static boolean isLargeScreen() {
        try {
            // The large and xlarge screen-size classes count as large, and any failure reports
            // false.
            int layout = App.appContext.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            return layout == Configuration.SCREENLAYOUT_SIZE_LARGE
                    || layout == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        } catch (Exception e) {
            return false;
        }
    }

    public static BitmapFactory.Options decodeBounds(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inInputShareable = true;
        options.inPurgeable = true;
        // Until the check is done, bounds come from the resource. The first listed resource
        // settles whether the table matches the packaged image sizes, and unlisted ones leave the
        // check pending.
        if (!sizeChecked) {
            BitmapFactory.decodeResource(res, resId, options);
            int width = options.outWidth;
            int height = options.outHeight;
            Point size = getImageSize(resId);
            if (size != null) {
                sizeMatches = size.x == width && size.y == height;
                sizeChecked = true;
            }
        } else {
            // After the check, listed resources skip decoding only if the table matched; in every
            // other case the bounds are decoded and e04 is logged.
            Point size = sizeMatches ? getImageSize(resId) : null;
            if (size != null) {
                options.outWidth = size.x;
                options.outHeight = size.y;
            } else {
                BitmapFactory.decodeResource(res, resId, options);
                PoolUtils.logError("BilliardApp", "e04");
            }
        }
        return options;
    }

    /**
     * The output bounds enclose the rotated image: a 100x50 bitmap rotated by 90 becomes 50x100.
     */
    public static Bitmap rotate(Bitmap src, float angle) {
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    public static void setFullscreen(GameActivity activity) {
        // Hides the status bar through the window flag as well as through the system UI flags
        // below.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Clears low-profile and plain immersive, then sets sticky immersive with a stable
        // fullscreen layout, so bars shown by a swipe hide again by themselves and the layout does
        // not shift when they appear.
        flags &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(flags);
        // The action bar is hidden only when the activity has one.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) actionBar.hide();
    }
}
