/* Stand-in for Google UMP (not served here): consent is not required; the update and the form report back on the main looper. */
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
