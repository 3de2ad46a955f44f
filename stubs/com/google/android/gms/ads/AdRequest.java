// Stand-in of the Mobile Ads API for this build: only the members the app calls, no ads are fetched.
package com.google.android.gms.ads;

/** A plain ad request; the app sets no targeting. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
