// Stand-in for the ads SDK, which the registry does not serve.
package com.yandex.mobile.ads.common;

/** A banner request. The stand-in has no targeting, so it carries nothing. */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
