/* Stand-in for Google UMP (not served here): consent is not required; the update and the form report back on the main looper. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final ConsentForm FORM = (activity, listener) -> post(() -> listener.onConsentFormDismissed(null));

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // Each call makes a new object, UNKNOWN until its own update lands; the library shares one
        // instance that keeps the status.
        return new ConsentInformation() {
            private int status = ConsentStatus.UNKNOWN;

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                post(() -> {
                    // Always NOT_REQUIRED here, and onFailure is never called.
                    status = ConsentStatus.NOT_REQUIRED;
                    onSuccess.onConsentInfoUpdateSuccess();
                });
            }

            @Override
            public int getConsentStatus() {
                return status;
            }
        };
    }

    /** Consent is never required here, so no form shows and the listener hears at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        post(() -> onSuccess.onConsentFormLoadSuccess(FORM));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
