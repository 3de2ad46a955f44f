/*
 * Thin static wrappers over platform APIs: pixel-to-dip and pixel-to-sp conversion through
 * TypedValue.deriveDimension, and builders for ad-services topics and measurement deletion
 * requests. newDeletionRequestBuilder builds a builder and discards it, and the two noOp methods
 * have empty bodies.
 */
package graphics;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class ApiCompat {
    public static float pixelsToDip(float pixels, DisplayMetrics metrics) {
        // Derives the dip value of a pixel size (pixels / density), as OptionsPanel.adjustMinWidth
        // reads it.
        return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, metrics);
    }

    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Returns the same builder with the ads SDK name set, so it chains after
     * newTopicsRequestBuilder.
     */
    public static GetTopicsRequest.Builder withAdsSdk(GetTopicsRequest.Builder builder) {
        return builder.setAdsSdkName("com.google.android.gms.ads");
    }

    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }

    public static float pixelsToSp(float pixels, DisplayMetrics metrics) {
        // Sp also applies the font scale.
        return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, pixels, metrics);
    }

    public static void noOpFirst() {
    }

    public static void noOpSecond() {
    }
}
