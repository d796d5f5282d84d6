package com.quanevo.analytics.roi;

import android.content.Context;

import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;

/**
 * Runs AppsFlyer's purchase connector, which reports the Google Play in-app purchases; in debug it
 * uses the sandbox.
 */
public class AppsFlyerRoiImpl implements RoiDependency {

    private PurchaseClient m_PurchaseClient;

    @Override
    public void start(Context context, boolean debug) {
        m_PurchaseClient = new PurchaseClient.Builder(context, Store.GOOGLE)
                .autoLogInApps(true)
                .setSandbox(debug)
                .build();
        m_PurchaseClient.startObservingTransactions();
    }

    @Override
    public void stop() {
        m_PurchaseClient.stopObservingTransactions();
    }
}
