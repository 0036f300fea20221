// Stand-in for Google UMP's UserMessagingPlatform. No consent service is reachable:
// requestConsentInfoUpdate and loadConsentForm report a FormError on the main looper, unless a
// test has called setConsentForTest. Then the update succeeds with that status, and if a form is
// available loadConsentForm delivers one whose show() sets the status to OBTAINED (as a user's
// consent would) and reports dismissal with a null error.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static boolean testSet, formAvailable;
    private static int status = ConsentInformation.ConsentStatus.UNKNOWN;

    private UserMessagingPlatform() {}

    /** Test-only: the consent service answers with this status (a ConsentStatus value) and form availability. */
    public static void setConsentForTest(int consentStatus, boolean isFormAvailable) {
        testSet = true;
        status = consentStatus;
        formAvailable = isFormAvailable;
    }

    /** Test-only: back to the unreachable consent service (status UNKNOWN, no form). */
    public static void clearConsentForTest() {
        testSet = false;
        formAvailable = false;
        status = ConsentInformation.ConsentStatus.UNKNOWN;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(android.app.Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            post(() -> {
                if (testSet) success.onConsentInfoUpdateSuccess();
                else failure.onConsentInfoUpdateFailure(new FormError(2, "No consent service can be reached"));
            });
        }

        @Override
        public int getConsentStatus() { return status; }

        @Override
        public boolean isConsentFormAvailable() { return testSet && formAvailable; }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
        }
    };

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        post(() -> {
            if (!testSet || !formAvailable) {
                failure.onConsentFormLoadFailure(new FormError(3, "No consent form is available"));
                return;
            }
            success.onConsentFormLoadSuccess((activity, listener) -> post(() -> {
                status = ConsentInformation.ConsentStatus.OBTAINED;
                listener.onConsentFormDismissed(null);
            }));
        });
    }
}
