// Stand-in of the Mobile Ads API for this build: only the members the app calls, no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings. initialize reports the SDK entry as READY on the main looper; the
 * settings are only kept, nothing plays them.
 */
public class MobileAds {
    private static volatile boolean initialized;
    private static volatile RequestConfiguration requestConfiguration;
    private static volatile float appVolume = 1.0f;
    private static volatile boolean appMuted;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null.");
        initialized = true;
        final Map<String, AdapterStatus> statusMap = new HashMap<>();
        statusMap.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY, "", 0));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus(statusMap));
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    // Rejects a volume outside 0..1 and a call before initialize, as AdManager.setAppVolume expects.
    public static void setAppVolume(float volume) {
        if (volume < 0.0f || volume > 1.0f)
            throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        if (!initialized)
            throw new IllegalStateException("MobileAds.initialize() must be called prior to setting the app volume.");
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
