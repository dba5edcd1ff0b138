/*
 * Shows the about screen. It inflates the layout, forces portrait fullscreen with the screen kept
 * on, and fills in the title and version text by store variant. It also wires two click handlers
 * to helpers inherited from BaseActivity. onCreate must call initViews before any text or
 * visibility change, because the view fields are null until then. The banner ad is loaded once
 * from onCreate and destroyed in onDestroy, or in its own load callback if the activity is already
 * gone by then.
 */
package com.britenia.entertainment.kids_new_music1;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public class ActivityAboutUs extends BaseActivity {

    public LinearLayout containerLayout;
    public TextView titleView;
    public ImageView shareImage;
    public Button appsButton;
    public TextView versionText;
    public BannerAdView bannerAdView;


    /**
     * Binds the view fields from the aboutus layout, so it only works after setContentView; any id
     * missing from that layout leaves its field null.
     */
    public void initViews() {
        appsButton = findViewById(R.id.btn_all);
        versionText = findViewById(R.id.txt_version);
        shareImage = findViewById(R.id.img_aboutus);
        titleView = findViewById(R.id.txt_about);
        containerLayout = findViewById(R.id.lyt_fot);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);
        // Runs after super.onCreate, so this portrait request replaces the locked orientation that
        // enableFullscreen set there.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();

        // Visibility settles in three passes: variant 4 hides the button here, then any value
        // above 2 hides the button and makes the share image invisible, then variant 4 shows the
        // image again. As a result, variants 1 and 2 show both, 4 shows only the image, and 3, 5
        // and 6 show neither.
        if (G.appVariant == 4)
            appsButton.setVisibility(View.GONE);

        loadBannerAd();

        String otherApps = "";
        // Variants 4 and 6 get the _en title, label and body text; every other value gets the _fa
        // ones.
        if (G.appVariant == 4 || G.appVariant == 6) {
            titleView.setText(R.string.about_title_en);
            appsButton.setText("Other apps");
            otherApps = getString(R.string.text_about_en);
        } else {
            titleView.setText(R.string.about_title_fa);
            appsButton.setText("دیگر برنامه ها");
            otherApps = getString(R.string.text_about_fa);
        }
        // The final text is the text_version string, the literal " 56", a newline and a space,
        // then the about text chosen above.
        versionText.setText(getString(R.string.text_version) + " 56\n " + otherApps);

        if (G.appVariant > 2) {
            appsButton.setVisibility(View.GONE);
            shareImage.setVisibility(View.INVISIBLE);
        }

        if (G.appVariant == 4)
            shareImage.setVisibility(View.VISIBLE);

        appsButton.setOnClickListener(this::onOtherAppsClick);
        shareImage.setOnClickListener(this::onShareClick);
    }

    /**
     * Sets a fixed 320 by 50 size, the unit id from G and a listener, then starts the request. Any
     * exception during lookup or setup is caught and dropped, so bannerAdView can stay null, which
     * onDestroy checks for.
     */
    public final void loadBannerAd() {
        try {
            bannerAdView = findViewById(R.id.bannerAdView);
            final BannerAdSize adSize = BannerAdSize.fixedSize(this.getApplicationContext(), 320, 50);
            bannerAdView.setAdSize(adSize);
            bannerAdView.setAdUnitId(G.bannerAdUnitId);
            bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {
                    // Called when an ad is loaded.
                    if (ActivityAboutUs.this.isDestroyed()) bannerAdView.destroy();
                }

                @Override
                public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                    // Called when an ad request failed.
                }

                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                @Override
                public void onLeftApplication() {
                    // Called when user has left the app due to ad interaction.
                }

                @Override
                public void onReturnedToApplication() {
                    // Called when a user returned to the app after an ad click.
                }

                @Override
                public void onImpression(@Nullable final ImpressionData impressionData) {
                    // Called when an impression is recorded for an ad.
                }
            });
            final AdRequest adRequest = new AdRequest.Builder().build();

            bannerAdView.loadAd(adRequest);

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null) bannerAdView.destroy();
    }
    /**
     * Plays the shared clickAnim and then calls openDeveloperPage, which acts only for variants 1
     * and 2. Any exception is caught and dropped.
     */
    public final void onOtherAppsClick(View view) {
        try {
            view.startAnimation(BaseActivity.clickAnim);
            openDeveloperPage();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Same pattern as the other handler, sharing through shareApp, whose message text depends on
     * G.appVariant.
     */
    public final void onShareClick(View view) {
        try {
            view.startAnimation(BaseActivity.clickAnim);
            shareApp(ActivityAboutUs.this);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
