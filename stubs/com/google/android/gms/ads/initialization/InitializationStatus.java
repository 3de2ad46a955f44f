// Stand-in of the Mobile Ads API for this build: only the members the app calls, no ads are fetched.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

/** The result of MobileAds.initialize: one status per adapter, keyed by class name. */
public class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        this.adapterStatusMap = Collections.unmodifiableMap(adapterStatusMap);
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
