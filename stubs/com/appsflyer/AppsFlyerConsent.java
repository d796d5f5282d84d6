// Stand-in for AppsFlyer's consent data (com.appsflyer.AppsFlyerConsent), part of the AppsFlyer SDK
// that cannot start on the JVM.
package com.appsflyer;

public class AppsFlyerConsent {

    private final boolean m_bDataUsage;
    private final boolean m_bAdsPersonalization;

    private AppsFlyerConsent(boolean dataUsage, boolean adsPersonalization) {
        m_bDataUsage = dataUsage;
        m_bAdsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage,
                                               boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    @Override
    public String toString() {
        return "gdpr dataUsage=" + m_bDataUsage + " adsPersonalization=" + m_bAdsPersonalization;
    }
}
