package com.quanevo.analytics.roi;

import android.content.Context;

import com.appsflyer.api.PurchaseClient;

/**
 * Runs AppsFlyer's purchase connector, which reports in-app purchases; in debug it uses the
 * sandbox.
 */
public class AppsFlyerRoiImpl implements RoiDependency {

    private PurchaseClient m_PurchaseClient;

    @Override
    public void start(Context context, boolean debug) {
        m_PurchaseClient = new PurchaseClient.Builder(context).setSandbox(debug).build();
        m_PurchaseClient.startObservingTransactions();
    }

    @Override
    public void stop() {
        m_PurchaseClient.stopObservingTransactions();
    }
}
