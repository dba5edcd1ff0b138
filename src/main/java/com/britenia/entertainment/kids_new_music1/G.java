/*
 * Application class that runs once per process before any activity. It records the package name,
 * derives adCode from that name and G.appVariant, turns night mode off, starts the ads SDK and
 * caches system services in static fields. appVariant and the ad unit ids are static, so every
 * activity reads the same values.
 */
package com.britenia.entertainment.kids_new_music1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.yandex.mobile.ads.common.MobileAds;

public class G extends MultiDexApplication {

    public static String appPackage;
    // Store build: 1 Bazaar, 2 Myket, 3 IranApps, 4 Google Play, 5 Charkhune
    public static int appVariant = 2;
    public static int adCode;

    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public Display defaultDisplay;

    @SuppressLint("StaticFieldLeak")
    public static LayoutInflater layoutInflater;
    @SuppressLint("StaticFieldLeak")
    public static WindowManager windowManager;
    public Context appContext;
    public G instance;

    /**
     * Must run after appPackage is set, because it calls equals on it. If the package matches the
     * literal name, the variant picks the code: for example, variant 2 gives 101 and an unlisted 6
     * falls to 300. Any other package gives 450.
     */
    public void selectAdCode() {
        if (appPackage.equals("com.example.entertainment.kids_new_music1")) {
            switch (G.appVariant) {
                case 1:
                    adCode = 1;
                    break;
                case 2:
                    adCode = 101;
                    break;
                case 3:
                    adCode = 300;
                    break;
                case 4:
                    adCode = 501;
                    break;
                case 5:
                    adCode = 100;
                    break;
                default:
                    adCode = 300;
                    break;

            }
        }
        else adCode = 450;
    }

    public static void onAdsReady() {
        // Called once the ads SDK has finished initializing.
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appPackage = getPackageName();
        selectAdCode();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Initialization is asynchronous. The callback runs onAdsReady when it finishes, and that
        // method's body is empty.
        MobileAds.initialize(
                getApplicationContext(),
                () -> onAdsReady());
        // These static service handles come from the application context, so they are not tied to
        // any single activity.
        windowManager = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        defaultDisplay = windowManager.getDefaultDisplay();


        // instance is an instance field that refers to this object; it is not static.
        instance = this;
    }
}
