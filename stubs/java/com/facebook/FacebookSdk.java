/* Stand-in for Facebook SDK core: FacebookSdk, only its version. */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
