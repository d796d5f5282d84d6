// Stand-in for the User Messaging Platform's error (com.google.android.ump.FormError).
package com.google.android.ump;

public class FormError {

    private final int m_nErrorCode;
    private final String m_srMessage;

    public FormError(int errorCode, String message) {
        m_nErrorCode = errorCode;
        m_srMessage = message;
    }

    public int getErrorCode() {
        return m_nErrorCode;
    }

    public String getMessage() {
        return m_srMessage;
    }
}
