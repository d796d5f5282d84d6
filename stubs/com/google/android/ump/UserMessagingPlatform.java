// Stand-in for the User Messaging Platform (com.google.android.ump.UserMessagingPlatform), whose SDK
// is not served here. The consent server answers NOT_REQUIRED unless a test sets another status
// with setServerConsentStatus. The form shows nothing. Answers are posted on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    private static volatile int s_nServerConsentStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;

    /** Only tests call this. */
    public static void setServerConsentStatus(int consentStatus) {
        s_nServerConsentStatus = consentStatus;
    }

    /**
     * Each call gives a new consent state, UNKNOWN until its first update: nothing is remembered
     * between calls, as on a fresh install.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return new StandInConsentInformation();
    }

    /**
     * Shows no form and reports it dismissed without error, so the consent status stays what the
     * server answered.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    private static class StandInConsentInformation implements ConsentInformation {
        private volatile int m_nConsentStatus = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            int serverStatus = s_nServerConsentStatus;
            new Handler(Looper.getMainLooper()).post(() -> {
                m_nConsentStatus = serverStatus;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public int getConsentStatus() {
            return m_nConsentStatus;
        }

        @Override
        public boolean canRequestAds() {
            return m_nConsentStatus == ConsentStatus.NOT_REQUIRED
                    || m_nConsentStatus == ConsentStatus.OBTAINED;
        }
    }
}
