/*
 * Runs one of two delayed manager actions chosen by kind. Kind 0 treats an expired ad load as a
 * failure, and any other value starts Mobile Ads initialization.
 */
package app.ads;

public final class TimeoutRunnable implements Runnable {
    public final int kind;
    public final AdManager manager;
    public TimeoutRunnable(AdManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AdManager manager = this.manager;
                // If the SDK has not become ready by now, initialization is also treated as over,
                // so the initializing flag cannot stay set after a timeout.
                if (!manager.sdkReady) {
                    manager.sdkInitializing = false;
                }
                manager.onLoadFailed("timeout after 80000 ms");
                break;
            default:
                this.manager.initializeMobileAds();
                break;
        }
    }
}
