// Stand-in for the Google Mobile Ads load error (com.google.android.gms.ads.LoadAdError).
package com.google.android.gms.ads;

public class LoadAdError {

    private final int m_nCode;
    private final String m_srMessage;

    public LoadAdError(int code, String message) {
        m_nCode = code;
        m_srMessage = message;
    }

    public int getCode() {
        return m_nCode;
    }

    public String getMessage() {
        return m_srMessage;
    }
}
