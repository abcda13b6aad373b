/* Stand-in for Google Mobile Ads (not served here): no ad server; loads and shows report back on the main looper. */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
