/* Stand-in for Google UMP (not served here): consent is not required; the update and the form report back on the main looper. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
