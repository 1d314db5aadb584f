// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): it serves no ad.
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never loads, so its listener is never called and show() has nothing to show. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }

    public static class LoadConfig {
    }

    public static class LoadConfigBuilder {
        /**
         * The listener is dropped here, while the SDK calls it once an ad loads.
         */
        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            return this;
        }

        public LoadConfigBuilder withCacheFlags(CacheFlag flags) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig();
        }
    }
}
