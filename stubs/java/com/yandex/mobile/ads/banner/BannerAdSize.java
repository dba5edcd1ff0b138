// Stand-in for the ads SDK, which the registry does not serve.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.TypedValue;

public final class BannerAdSize {
    final int widthPx;
    final int heightPx;

    private BannerAdSize(int widthPx, int heightPx) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    /** A banner of widthDp × heightDp, turned into pixels for the context's screen. */
    public static BannerAdSize fixedSize(Context context, int widthDp, int heightDp) {
        return new BannerAdSize(toPx(context, widthDp), toPx(context, heightDp));
    }

    private static int toPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
