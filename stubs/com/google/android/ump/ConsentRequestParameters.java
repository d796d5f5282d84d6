// Stand-in for the User Messaging Platform's request parameters
// (com.google.android.ump.ConsentRequestParameters); it carries none.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
