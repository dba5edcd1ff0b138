// Stand-in for the ads SDK, which the registry does not serve.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

/**
 * The banner slot. It takes no room until a load, and then shows an empty slot of the size asked.
 */
public class BannerAdView extends View {
    private BannerAdSize adSize;
    private BannerAdSize shownSize;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    /** The stand-in serves every ad unit alike, so the id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** The listener is read when the load completes, so a banner destroyed meanwhile stays quiet. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            shownSize = adSize;
            requestLayout();
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (shownSize == null) setMeasuredDimension(0, 0);
        else setMeasuredDimension(shownSize.widthPx, shownSize.heightPx);
    }
}
