// Stand-in for the ads SDK, which the registry does not serve.
package com.yandex.mobile.ads.common;

/** An interstitial request. The stand-in serves every ad unit alike, so the id is not kept. */
public final class AdRequestConfiguration {
    public static final class Builder {
        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
