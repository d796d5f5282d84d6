// Stand-in for AppsFlyer's ROI360 purchase connector (com.appsflyer.api.PurchaseClient), which is
// not served here. It observes nothing: start and stop are written to android.util.Log with tag
// "AppsFlyer".
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

public class PurchaseClient {

    private final boolean m_bInApps;
    private final boolean m_bSandbox;

    private PurchaseClient(boolean inApps, boolean sandbox) {
        m_bInApps = inApps;
        m_bSandbox = sandbox;
    }

    public void startObservingTransactions() {
        Log.d("AppsFlyer", "purchase connector start inApps=" + m_bInApps + " sandbox=" + m_bSandbox);
    }

    public void stopObservingTransactions() {
        Log.d("AppsFlyer", "purchase connector stop");
    }

    public static class Builder {
        private boolean m_bInApps;
        private boolean m_bSandbox;

        public Builder(Context context, Store store) {
        }

        /** As in the real connector, in-app purchases are not logged unless this is set. */
        public Builder autoLogInApps(boolean autoLogInApps) {
            m_bInApps = autoLogInApps;
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            m_bSandbox = sandbox;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(m_bInApps, m_bSandbox);
        }
    }
}
