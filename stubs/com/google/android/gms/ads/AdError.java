// Stand-in of the Mobile Ads API for this build: only the members the app calls, no ads are fetched.
package com.google.android.gms.ads;

/** An error reported to the app's callbacks: code, message and the domain it comes from. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
