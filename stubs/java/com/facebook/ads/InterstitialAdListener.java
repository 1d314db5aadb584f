// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): it serves no ad.
package com.facebook.ads;

/**
 * The SDK's interface also has display, dismissal and error callbacks; this stub has only
 * onAdLoaded.
 */
public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);
}
