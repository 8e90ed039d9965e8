/* Stand-in for Facebook Audience Network SDK: Ad, what every ad (native, interstitial) is. */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
