// Stand-in for AppsFlyer's consent data (com.appsflyer.AppsFlyerConsent), part of the AppsFlyer SDK
// that cannot start on the JVM.
package com.appsflyer;

public class AppsFlyerConsent {

    private final boolean m_bGdprUser;
    private final boolean m_bDataUsage;
    private final boolean m_bAdsPersonalization;

    private AppsFlyerConsent(boolean gdprUser, boolean dataUsage, boolean adsPersonalization) {
        m_bGdprUser = gdprUser;
        m_bDataUsage = dataUsage;
        m_bAdsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage,
                                               boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, false, false);
    }

    @Override
    public String toString() {
        return m_bGdprUser ? "gdpr dataUsage=" + m_bDataUsage + " adsPersonalization=" + m_bAdsPersonalization
                : "non-gdpr";
    }
}
