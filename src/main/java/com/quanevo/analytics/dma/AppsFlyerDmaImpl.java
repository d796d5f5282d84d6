package com.quanevo.analytics.dma;

import android.content.Context;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;

/**
 * Gives AppsFlyer the user's consent state: a user outside the GDPR, or a GDPR user with their
 * consent for both data usage and ads personalization.
 */
public class AppsFlyerDmaImpl implements DmaDependency {

    @Override
    public void start(Context context, boolean gdprApplies, boolean consentGiven) {
        AppsFlyerLib.getInstance().setConsentData(gdprApplies
                ? AppsFlyerConsent.forGDPRUser(consentGiven, consentGiven)
                : AppsFlyerConsent.forNonGDPRUser());
    }
}
