/* Stand-in for Google Mobile Ads (not served here): no ad server; loads and shows report back on the main looper. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
