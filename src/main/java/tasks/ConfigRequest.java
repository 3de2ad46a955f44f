package tasks;

import android.content.Intent;

import app.ads.PoolUtils;

import com.google.android.gms.security.ProviderInstaller;
import com.soltenix.android.poolbilliard.utils.App;

/**
 * Called when the security-provider install ends, either way; then the remote config is loaded on
 * App.workerThread (BackgroundTask 0), which App.configTimeoutTask interrupts if it runs too long.
 */
public final class ConfigRequest implements ProviderInstaller.ProviderInstallListener {

    // time the config fetch may take before configTimeoutTask interrupts it
    public static final long TIMEOUT_MILLIS = 10000L;

    public final int mode;

    public ConfigRequest(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onProviderInstalled() {
        startFetch();
    }

    @Override
    public final void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        // the platform's own provider is used then
        PoolUtils.logWarning("BilliardApp", "pif " + errorCode);
        startFetch();
    }

    private void startFetch() {
        App.getMainHandler().postDelayed(App.configTimeoutTask, TIMEOUT_MILLIS);
        App.workerThread = new Thread(App.configRequestTask);
        App.workerThread.start();
    }
}
