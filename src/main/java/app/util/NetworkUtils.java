package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.ads.PoolUtils;

public final class NetworkUtils {

    private NetworkUtils() {}

    /**
     * True when the active network is connected. Needs ACCESS_NETWORK_STATE.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Stages a server value on the shared editor; App.fetchConfig applies all of them at once.
     */
    public static void saveId(String key, String value) {
        PoolUtils.prefsEditor.putString(key, value);
    }
}
