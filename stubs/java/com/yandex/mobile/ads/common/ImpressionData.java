// Stand-in for the ads SDK, which the registry does not serve.
package com.yandex.mobile.ads.common;

/** Only a type the listeners take; the stand-in never makes one. */
public final class ImpressionData {
}
