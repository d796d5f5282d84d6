package com.quanevo.analytics.dma;

import android.content.Context;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;

/**
 * Gives AppsFlyer the user's consent, for both data usage and ads personalization. The debug
 * flag is not used.
 */
public class AppsFlyerDmaImpl implements DmaDependency {

    @Override
    public void start(Context context, boolean debug, boolean consentGiven) {
        AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forGDPRUser(consentGiven, consentGiven));
    }
}
