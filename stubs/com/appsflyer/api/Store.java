// Stand-in for the store enum of AppsFlyer's ROI360 purchase connector (com.appsflyer.api.Store),
// which is not served here.
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
