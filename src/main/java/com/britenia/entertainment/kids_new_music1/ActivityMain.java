/*
 * Runs the app's main screen: a grid of 25 tiles, each tied to a raw audio track, and two players
 * that share the screen. A tile tap stops everything and then plays that tile's track in the
 * bottom player (musicPlayer, seek bar, loop toggle), or, while the switch is checked, hands the
 * 1-based position to SongsActivity. The expand button opens a panel where effectPlayer steps
 * through trackResIds in order and moves to the next track when one ends. A lock kept in
 * LockManager blocks most controls. Ads appear in three places: a Yandex banner, an interstitial
 * after every eighth tile tap, and a back-press dialog with app actions and a promo read from an
 * ad service or from static defaults. stopAllMedia is called before each new playback, so at most
 * one newly created player plays.
 */
package com.britenia.entertainment.kids_new_music1;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import kotlin.Unit;

import lock.LockManager;

import bootstrap.AdBootstrapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.ToastHelper;

import adservice.AdServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the shared state used here: musicPlayer, effectPlayer,
 * pageIndex, playCount, currentAnimal, isMuted, the animations, the fonts and the static
 * appContext. The tile fields tile1 to tile25 are bound in bindViews and must be bound before any
 * listener, animation or icon method touches them.
 */
public class ActivityMain extends BaseActivity {
    /**
     * Set in onCreate to the latest created instance. The ad dialog and the ad-fetch callbacks
     * reach the activity through getInstance, so they need onCreate to have run first.
     */
    public static ActivityMain instance;
    public BannerAdView bannerAdView;
    public ExecutorService executor;
    public SeekBar seekBar;
    public ImageView playButton;
    public ImageView loopButton;
    public ImageView expandButton;
    public TextView currentTimeText;
    public TextView trackCounterText;
    public TextView repeatText;
    public ImageView nextButton;
    public ImageView prevButton;
    public ImageView secondPlayButton;
    public ImageView lockButton;
    public Switch lockSwitch;
    public TextView durationText;
    /**
     * Whether the tile player repeats its track. onLoopClick flips it, and setupPlayer's
     * completion listener reads it.
     */
    public boolean loopFlag;
    /**
     * Whether the expanded playlist panel is showing. A tile tap or onExpandClick resets it so
     * that it matches the panel's visibility.
     */
    public boolean expandedFlag;
    public ImageView coverImage;
    public TextView titleText;
    public TextView lockText;
    public TextView displayText;
    public LinearLayout lockLayout;
    public LinearLayout hiddenLayout;
    public LinearLayout bottomPanel;
    public LinearLayout playlistPanel;
    public LinearLayout playerPanel;
    public LinearLayout expandedPanel;
    public LinearLayout extraPanel;
    public LinearLayout titlePanel;
    public ImageView tile1;
    public ImageView tile2;
    public ImageView tile3;
    public ImageView tile4;
    public ImageView tile5;
    public ImageView tile6;
    public ImageView tile7;
    public ImageView tile8;
    public ImageView tile9;
    public ImageView tile10;
    public ImageView tile11;
    public ImageView tile12;
    public ImageView tile13;
    public ImageView tile15;
    public ImageView tile16;
    public ImageView tile14;
    public ImageView tile17;
    public ImageView tile18;
    public ImageView tile19;
    public ImageView tile20;
    public ImageView tile21;
    public ImageView tile22;
    public ImageView tile23;
    public ImageView tile24;
    public ImageView tile25;
    /**
     * Counts tile taps toward the next interstitial. It goes back to 0 only when an ad request
     * starts, so taps made while a request is pending keep adding up.
     */
    public int clickCount = 0;

    /**
     * Reassigned by getSavedAdVersion and by saveAdVersion's delayed runnable. Both open the "AD"
     * preferences file.
     */
    public SharedPreferences prefs;

    /**
     * When true, a back press fetches the promo from the ad service. When false, it shows the
     * dialog with the defaultAd* values. onCreate clears it for app variant 4.
     */
    public static boolean showAdFlag = true;

    /**
     * Cache lifetime passed to AdServiceRequest.setCacheSeconds. 604800 seconds is 7 × 24 × 3600,
     * one week.
     */
    public static int adCacheSeconds = 604800;
    /**
     * Fallback promo used when showAdFlag is false. The package value carries the "package_name:"
     * prefix, so the dialog treats it as a store page and not as a web link.
     */
    public static String defaultAdTitle = "آقای قوقولی2 | آموزش حیوانات";
    public static String defaultAdPackage = "package_name:com.example.entertainment.kids_animal";
    public static String defaultAdImage = "https://s12.picofile.com/file/8399615126/fruit_600_300.jpg";
    /**
     * Filled by fetchAdData from the ad service's first JSON object and then passed to
     * showAdDialog. They stay null until a fetch succeeds.
     */
    public static String adText;
    public static String adImageUrl;
    public static String adLink;
    /**
     * Version number from the server. showAdDialog compares it with the value saved for
     * BaseActivity.lastSelected to decide whether to skip Picasso's caches.
     */
    public static int adImageVersion;
    public static String adBgColor;
    public static String adTextColor;
    /**
     * Copy of the last fetched ad text. Starts empty and is updated with each successful fetch.
     */
    public static String adTextCache = "";

    /**
     * Returns the static instance. It is null before the first onCreate.
     */
    public static ActivityMain getInstance() {
        return instance;
    }

    /**
     * Sets up the fixed-size banner from the layout's bannerAdView, sets the unit id from G and
     * the listener, and then starts one load. The empty listener methods take no action for
     * failures, clicks or impressions.
     */
    private void setupBannerAd() {
        bannerAdView = findViewById(R.id.bannerAdView);

        // A 320×50 fixed size, in the units BannerAdSize.fixedSize takes. It has to be set before
        // loadAd.
        bannerAdView.setAdSize(BannerAdSize.fixedSize(getApplicationContext(), 320, 50));

        // Specify the ID of the ad unit.
        bannerAdView.setAdUnitId(G.bannerAdUnitId);

        // Set the listener to receive notifications about user interaction with the ad.
        bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                // A load can finish after the activity is gone. In that case the view is destroyed
                // here, because onDestroy has already run.
                if (isDestroyed()) {
                    bannerAdView.destroy();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onLeftApplication() {
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {
            }
        });

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad.
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit/about dialog. The labels follow the app variant and the promo area
     * follows the arguments. The promo area appears only when the image URL and the link are both
     * usable. Clicking it opens a store page for "package_name:" links and a view intent for other
     * links. Every action button dismisses the dialog after it acts.
     */
    @SuppressLint("SetTextI18n")
    public void showAdDialog(final String adtext, String adImageUrl, final String adLink, String adBgColor, String adTextColor) {
        final Dialog dialog = new Dialog(ActivityMain.this, R.style.DialogNoAnim);
        // A transparent window background, so only the content of the about_dialog1 layout is
        // drawn and not the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.about_dialog1);
        Button exitApp = dialog.findViewById(R.id.dialog_button_exit);
        Button rateApp = dialog.findViewById(R.id.dialog_button_rate);
        Button about = dialog.findViewById(R.id.dialog_button_about);
        Button whatsapp = dialog.findViewById(R.id.dialog_button_whatsapp);
        Button instagram = dialog.findViewById(R.id.dialog_button_instagram);
        Button shareApp = dialog.findViewById(R.id.dialog_button_share);

        TextView dialogText = dialog.findViewById(R.id.dialog_text1);
        ImageView imageAd = dialog.findViewById(R.id.imageAd);
        TextView textAd = dialog.findViewById(R.id.textAd);
        LinearLayout layoutAd = dialog.findViewById(R.id.layoutAd);

        // Hides both player panels behind the dialog. Playback itself was already stopped by the
        // back-press callback before this runs.
        playerPanel.setVisibility(View.GONE);
        expandedPanel.setVisibility(View.GONE);
        rateApp.startAnimation(slideOutAnim);

        // Variants 4 and 6 get English button labels and every other variant gets Persian ones.
        // onCreate applies the same split to the screen's own labels.
        if (G.appVariant == 4 || G.appVariant == 6) {
            exitApp.setText("Exit");
            rateApp.setText("Rate Us");
            about.setText("About us");
            shareApp.setText("Share Link");
            instagram.setText("Instagram");
            whatsapp.setText("WhatsApp");
            dialogText.setText("If you are satisfied, rate the app Thanks");
        } else {
            exitApp.setText("خروج");
            rateApp.setText("نظر دادن");
            about.setText("درباره ما");
            shareApp.setText("اشتراک گذاری");
            instagram.setText("اینستاگرام");
            whatsapp.setText("تماس مستقیم");
            dialogText.setText("در صورت رضایت به برنامه امتیاز دهید. با سپاس");
        }
        exitApp.setTypeface(BaseActivity.titleFont);
        rateApp.setTypeface(BaseActivity.titleFont);
        about.setTypeface(BaseActivity.titleFont);
        whatsapp.setTypeface(BaseActivity.titleFont);
        shareApp.setTypeface(BaseActivity.titleFont);
        instagram.setTypeface(BaseActivity.titleFont);
        textAd.setTypeface(BaseActivity.titleFont);

        // The promo shows only when the image URL contains "http" and the link contains either
        // "http" or "package_name:". For example, onError passes empty strings, so neither test
        // passes and the promo area is hidden.
        if ((adImageUrl.contains("http") && adLink.contains("http")) ||
                (adImageUrl.contains("http") && adLink.contains("package_name:"))) {
            layoutAd.setVisibility(View.VISIBLE);
            textAd.setVisibility(View.VISIBLE);
            textAd.setText(adtext);
            // A color is applied only when the string contains '#'. Anything else, such as an
            // empty string, keeps the layout's own colors.
            if (adTextColor.contains("#")) {
                textAd.setTextColor(Color.parseColor(adTextColor));
            }
            if (adBgColor.contains("#")) {
                layoutAd.setBackgroundColor(Color.parseColor(adBgColor));
                textAd.setBackgroundColor(Color.parseColor(adBgColor));
            }

            // A new ad image version bypasses Picasso's caches once.
            if (getSavedAdVersion(BaseActivity.lastSelected) != ActivityMain.adImageVersion) {

                Picasso.get()
                        .load(adImageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imageAd);

                // The new version is saved right after the uncached load is queued. The next
                // dialog with the same version then takes the cached branch. For example, with
                // saved 0 and server 3, this dialog loads fresh and saves 3, and the next one
                // loads through the cache.
                saveAdVersion(ActivityMain.adImageVersion, BaseActivity.lastSelected);
            } else {
                Picasso.get().load(adImageUrl).into(imageAd);
            }
        } else {
            layoutAd.setVisibility(View.GONE);
            textAd.setVisibility(View.GONE);
        }

        // Clicking the image area gives the click animation and then opens the promo target.
        // "package_name:" links go to openStorePage. Other links first try a view intent bound to
        // one store app.
        layoutAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageAd.startAnimation(clickAnim);
                if (adLink.contains("package_name:")) {
                    // The package opened is the ad's link with its "package_name:" prefix
                    // removed, e.g. "package_name:a.b" becomes "a.b".
                    openStorePage(adLink.replace("package_name:", ""), getInstance());
                } else {
                    // Logs the link and then starts a view intent restricted to a single store
                    // package. If that app is not installed, startActivity throws and the catch
                    // below takes over.
                    try {
                        Log.e("MainLog",  "onClick: "+ adLink);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(adLink));
                        i.setPackage("com.farsitel.bazaar");
                        ActivityMain.this.startActivity(i);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        // The second attempt uses openUrlFallback, which drops the package
                        // restriction and lets any app that can handle the link open it.
                        try {
                            openUrlFallback(adLink);
                        }catch (Exception e2){
                            e2.fillInStackTrace();
                            ToastHelper.show(getApplicationContext(), "دوباره امتحان کنید");
                        }
                    }
                }
            }
        });

        // Clicking the promo text does the same job as the image. The difference is that a plain
        // link goes to an unrestricted view intent, and any failure is swallowed without a
        // message.
        textAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageAd.startAnimation(clickAnim);
                try {
                    if (adLink.contains("package_name:")) {
                        openStorePage(adLink.replace("package_name:", ""), getInstance());
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adLink)));
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }
        });

        // One shared listener for all six buttons, which picks the action from the view id. The
        // rate button calls rateApp, the exit button finishes the activity, and the others open
        // about, share or Instagram.
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_button_rate:
                        rateApp();
                        break;
                    case R.id.dialog_button_instagram:
                        openInstagram();
                        break;
                    case R.id.dialog_button_exit:
                        finish();
                        break;
                    case R.id.dialog_button_about:
                        startActivity(new Intent(BaseActivity.appContext, ActivityAboutUs.class));
                        break;
                    case R.id.dialog_button_share:
                        shareApp(getInstance());
                        break;

                    default:
                        break;
                }
                // Runs after whichever case matched, so every button closes the dialog, including
                // the one that finishes the activity.
                dialog.dismiss();
            }
        };

        exitApp.setOnClickListener(btnClickListener);
        rateApp.setOnClickListener(btnClickListener);
        about.setOnClickListener(btnClickListener);
        whatsapp.setOnClickListener(btnClickListener);
        instagram.setOnClickListener(btnClickListener);
        shareApp.setOnClickListener(btnClickListener);
        dialog.show();
    }

    /**
     * Starts the ad bootstrapper with the application context and this activity. The
     * screen-context lambda always returns null.
     */
    public final void initAds() {
        new AdBootstrapper().start(
                getApplicationContext(),
                this,
                screenContext -> null
        );
    }

    /**
     * Detaches the event listener before dropping the ad, so the released ad no longer calls back
     * into this activity. It does nothing if no ad is held.
     */
    public final void releaseInterstitial() {
        if (loadedInterstitialAd != null) {
            loadedInterstitialAd.setAdEventListener(null);
            loadedInterstitialAd = null;
        }
    }

    /**
     * When locked, asks LockManager to unlock and passes unlockUi to restore the controls on
     * success. When unlocked, it only shows a toast.
     */
    public void onLockedClick() {
        if (LockManager.isLocked()) {
            LockManager.requestUnlock(this, this::unlockUi);
        } else {
            Toast.makeText(getApplicationContext(), "صفحه قفل شد", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True while an interstitial request is in flight. It keeps further tile taps from starting a
     * second request until the load succeeds or fails.
     */
    public boolean adShowPending = false;


    /**
     * The last valid index into trackResIds, which has 25 entries. Next and previous wrap at 0 and
     * at this value, and the counter shows it plus one as the total.
     */
    public int maxTrackIndex = 24;
    /**
     * The 0-based position in trackResIds for the expanded playlist. -1 means nothing has been
     * chosen yet, and loadTrack turns that into 0.
     */
    public int trackIndex = -1;

    /**
     * Tracks indexed by trackIndex for the expanded playlist, where index 0 is track1. Tile
     * playback instead maps the 1-based playCount through getSongResource.
     */
    public int[] trackResIds = new int[]{
            R.raw.track1, R.raw.track2, R.raw.track3, R.raw.track4, R.raw.track5,
            R.raw.track6, R.raw.track7, R.raw.track8, R.raw.track9, R.raw.track10,
            R.raw.track11, R.raw.track12, R.raw.track13, R.raw.track14, R.raw.track15,
            R.raw.track16, R.raw.track17, R.raw.track18, R.raw.track19, R.raw.track20,
            R.raw.track21, R.raw.track22, R.raw.track23, R.raw.track24, R.raw.track25
    };

    public int startIndex = 1;

    /**
     * Copies the tile player's position into the seek bar and the elapsed-time text once a second.
     * It posts itself again only while musicPlayer is playing, so a pause or release ends the
     * loop. Resuming playback has to post it again.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null && musicPlayer != null) {
                seekBar.setProgress(musicPlayer.getCurrentPosition());
                currentTimeText.setText(formatTime(musicPlayer.getCurrentPosition()) + "");
            }
            try {
                // The repost runs on the seek bar's UI thread. That keeps the MediaPlayer calls
                // and the view updates on one thread.
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } catch (Exception exc) {
                exc.fillInStackTrace();
            }
        }
    };

    public InterstitialAd pendingInterstitial = null;
    public InterstitialAdLoader pendingLoader = null;

    /**
     * Handles all 25 tiles. It counts taps for the interstitial, and if unlocked it stops all
     * media, records the tapped tile in pageIndex and its 1-based number in playCount, highlights
     * it, and either plays it here or opens SongsActivity.
     */
    public final View.OnClickListener trackClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            clickCount++;
            // Every eighth tile click triggers an interstitial ad.
            if (!adShowPending && clickCount >= 8) {
                // For example, the eighth tap starts a request and resets the count. If taps 9 to
                // 16 happen while that request is pending, they raise the count to 8 again. Then
                // the first tap after the request finishes starts another one at once.
                adShowPending = true;
                clickCount = 0;
                loadAndShowInterstitial();
            }
            try {
                // While locked, taps only feed the ad counter and trigger nothing else.
                if (!LockManager.isLocked()) {
                    // Releases both players and clears the tile animations before a new track
                    // starts, so an earlier track never keeps playing underneath.
                    stopAllMedia();
                    // Maps each tile id to its number 1 to 25. A tile id with no case leaves
                    // pageIndex and playCount as they were.
                    switch (view.getId()) {
                        case R.id.tile1:
                            pageIndex = R.id.tile1;
                            playCount = 1;
                            tile1.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile2:
                            pageIndex = R.id.tile2;
                            playCount = 2;
                            tile2.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile3:
                            pageIndex = R.id.tile3;
                            playCount = 3;
                            tile3.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile4:
                            pageIndex = R.id.tile4;
                            playCount = 4;
                            tile4.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile5:
                            pageIndex = R.id.tile5;
                            playCount = 5;
                            tile5.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile6:
                            pageIndex = R.id.tile6;
                            playCount = 6;
                            tile6.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile7:
                            pageIndex = R.id.tile7;
                            playCount = 7;
                            tile7.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile8:
                            pageIndex = R.id.tile8;
                            playCount = 8;
                            tile8.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile9:
                            pageIndex = R.id.tile9;
                            playCount = 9;
                            tile9.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile10:
                            pageIndex = R.id.tile10;
                            playCount = 10;
                            tile10.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile11:
                            pageIndex = R.id.tile11;
                            playCount = 11;
                            tile11.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile12:
                            pageIndex = R.id.tile12;
                            playCount = 12;
                            tile12.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile13:
                            pageIndex = R.id.tile13;
                            playCount = 13;
                            tile13.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile14:
                            pageIndex = R.id.tile14;
                            playCount = 14;
                            tile14.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile15:
                            pageIndex = R.id.tile15;
                            playCount = 15;
                            tile15.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile16:
                            pageIndex = R.id.tile16;
                            playCount = 16;
                            tile16.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile17:
                            pageIndex = R.id.tile17;
                            playCount = 17;
                            tile17.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile18:
                            pageIndex = R.id.tile18;
                            playCount = 18;
                            tile18.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile19:
                            pageIndex = R.id.tile19;
                            playCount = 19;
                            tile19.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile20:
                            pageIndex = R.id.tile20;
                            playCount = 20;
                            tile20.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile21:
                            pageIndex = R.id.tile21;
                            playCount = 21;
                            tile21.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile22:
                            pageIndex = R.id.tile22;
                            playCount = 22;
                            tile22.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile23:
                            pageIndex = R.id.tile23;
                            playCount = 23;
                            tile23.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile24:
                            pageIndex = R.id.tile24;
                            playCount = 24;
                            tile24.startAnimation(slideInAnimation);
                            break;
                        case R.id.tile25:
                            pageIndex = R.id.tile25;
                            playCount = 25;
                            tile25.startAnimation(slideInAnimation);
                            break;
                    }
                    // Makes every tile slide in and then gives the tile just stored in pageIndex
                    // the fade-out animation, which marks it as selected.
                    playTileAnimations();
                    expandedPanel.setVisibility(View.GONE);
                    expandedFlag = false;
                    expandButton.setImageResource(R.drawable.expand2);
                    lastIndex++;
                    // currentAnimal comes from the switch: 1 when unchecked, so the track plays on
                    // this screen, and 2 when checked, so SongsActivity opens.
                    if (currentAnimal == 1) {
                        try {
                            // MediaPlayer.create returns null when the player can't be created.
                            // setupPlayer checks for null and then leaves the panel as it is.
                            musicPlayer = MediaPlayer.create(BaseActivity.appContext, getSongResource(playCount));
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        setupPlayer();
                    } else {
                        // Both players are released again before leaving the screen, so nothing
                        // plays from this activity while SongsActivity is open.
                        if (musicPlayer != null) {
                            musicPlayer.release();
                            musicPlayer = null;
                        }
                        if (effectPlayer != null) {
                            effectPlayer.release();
                            effectPlayer = null;
                        }
                        expandedPanel.setVisibility(View.GONE);
                        playerPanel.setVisibility(View.GONE);
                        clearTileAnimations();
                        Intent intent = new Intent(ActivityMain.this, SongsActivity.class);
                        // SongsActivity receives the same 1-based number that getSongResource
                        // would use, for example 5 for tile5.
                        intent.putExtra("pos", playCount);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    /**
     * Maps a 1-based tile number to its raw track: 1 gives track1 and 25 gives track25. For
     * numbers 1 to 25 this is the same as trackResIds[playCount - 1].
     */
    public final int getSongResource(int playCount) {
        switch (playCount) {
            case 1:
                return R.raw.track1;
            case 2:
                return R.raw.track2;
            case 3:
                return R.raw.track3;
            case 4:
                return R.raw.track4;
            case 5:
                return R.raw.track5;
            case 6:
                return R.raw.track6;
            case 7:
                return R.raw.track7;
            case 8:
                return R.raw.track8;
            case 9:
                return R.raw.track9;
            case 10:
                return R.raw.track10;
            case 11:
                return R.raw.track11;
            case 12:
                return R.raw.track12;
            case 13:
                return R.raw.track13;
            case 14:
                return R.raw.track14;
            case 15:
                return R.raw.track15;
            case 16:
                return R.raw.track16;
            case 17:
                return R.raw.track17;
            case 18:
                return R.raw.track18;
            case 19:
                return R.raw.track19;
            case 20:
                return R.raw.track20;
            case 21:
                return R.raw.track21;
            case 22:
                return R.raw.track22;
            case 23:
                return R.raw.track23;
            case 24:
                return R.raw.track24;
            case 25:
                return R.raw.track25;
            // Any number outside 1 to 25, such as the 0 a tile id with no case could leave, falls
            // back to track1.
            default:
                return R.raw.track1;
        }
    }

    /**
     * Asks the current loader for one interstitial. The result arrives through the listener that
     * loadAndShowInterstitial set. If no loader exists yet, the call does nothing.
     */
    public final void loadInterstitialAd() {
        AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(
                G.interstitialAdUnitId).build();
        if (interstitialAdLoader != null)
            interstitialAdLoader.loadAd(adRequestConfiguration);
    }

    /**
     * Replaces the default back behaviour, so back never closes this screen by itself. It stops
     * all media and, unless isMuted is set, shows the exit dialog, whose exit button calls finish.
     */
    public final void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        stopAllMedia();
                        // When isMuted is true, back only stops playback and shows nothing.
                        if (!isMuted) {
                            if (showAdFlag) {
                                fetchAdData();
                            } else {
                                // Passes the static defaults with white background and black text.
                                // For variant 4 the defaults are emptied in onCreate, so the promo
                                // area stays hidden.
                                showAdDialog(defaultAdTitle, defaultAdImage, defaultAdPackage, "#ffffff", "#000000");
                            }
                        }
                    }
                }
        );
    }


    /**
     * Looks up every view from activity_main. It has to run after setContentView and before
     * bindClickListeners, the variant checks and anything else that touches these fields. It also
     * hides the player panel and sets the tile images.
     */
    public void bindViews() {
        tile1 = findViewById(R.id.tile1);
        tile2 = findViewById(R.id.tile2);
        tile3 = findViewById(R.id.tile3);
        tile4 = findViewById(R.id.tile4);
        tile5 = findViewById(R.id.tile5);
        tile6 = findViewById(R.id.tile6);
        tile7 = findViewById(R.id.tile7);
        tile8 = findViewById(R.id.tile8);
        tile9 = findViewById(R.id.tile9);
        tile10 = findViewById(R.id.tile10);
        tile11 = findViewById(R.id.tile11);
        tile12 = findViewById(R.id.tile12);
        tile13 = findViewById(R.id.tile13);
        tile14 = findViewById(R.id.tile14);
        tile15 = findViewById(R.id.tile15);
        tile16 = findViewById(R.id.tile16);
        tile17 = findViewById(R.id.tile17);
        tile18 = findViewById(R.id.tile18);
        tile19 = findViewById(R.id.tile19);
        tile20 = findViewById(R.id.tile20);
        tile21 = findViewById(R.id.tile21);
        tile22 = findViewById(R.id.tile22);
        tile23 = findViewById(R.id.tile23);
        tile24 = findViewById(R.id.tile24);
        tile25 = findViewById(R.id.tile25);

        prevButton = findViewById(R.id.prevButton);
        secondPlayButton = findViewById(R.id.playEffectButton);
        nextButton = findViewById(R.id.nextButton);

        lockLayout = findViewById(R.id.lockLayout);
        hiddenLayout = findViewById(R.id.hiddenLayout);

        lockButton = findViewById(R.id.lockButton);
        coverImage = findViewById(R.id.coverImage);
        playButton = findViewById(R.id.playButton);
        loopButton = findViewById(R.id.loopButton);
        expandButton = findViewById(R.id.expandButton);
        currentTimeText = findViewById(R.id.currentTimeText);
        durationText = findViewById(R.id.durationText);
        trackCounterText = findViewById(R.id.trackCounterText);
        repeatText = findViewById(R.id.repeatText);
        lockSwitch = findViewById(R.id.lockSwitch);

        bottomPanel = findViewById(R.id.bottomPanel);
        playlistPanel = findViewById(R.id.playlistPanel);
        playerPanel = findViewById(R.id.playerPanel);
        expandedPanel = findViewById(R.id.expandedPanel);
        extraPanel = findViewById(R.id.extraPanel);
        titlePanel = findViewById(R.id.titlePanel);
        titleText = findViewById(R.id.titleText);
        lockText = findViewById(R.id.lockText);
        displayText = findViewById(R.id.displayText);
        seekBar = findViewById(R.id.seekBar);
        // The tile player panel starts hidden. setupPlayer shows it once a track is created.
        playerPanel.setVisibility(View.GONE);

        setTileIcons();
    }

    /**
     * Unlock callback passed to LockManager.requestUnlock. It shows the open padlock and
     * re-enables the switch and seek bar that onLockLongClick disabled. It returns null for the
     * Kotlin Unit return type.
     */
    public final Unit unlockUi() {
        lockButton.setImageResource(R.drawable.open_lock);
        lockSwitch.setEnabled(true);
        seekBar.setEnabled(true);
        return null;
    }

    /**
     * Toggles looping for the tile player. It applies the new value to musicPlayer now, and
     * setupPlayer's completion listener keeps reading loopFlag for later tracks.
     */
    public final void onLoopClick(View view) {
        if (!LockManager.isLocked()) {
            if (loopFlag) {
                loopFlag = false;
                setLooping(false);
                loopButton.setImageResource(R.drawable.loop1);
            } else {
                loopFlag = true;
                setLooping(true);
                loopButton.setImageResource(R.drawable.loop2);
            }
        }
        // The animation plays even while locked, so the tap gets visible feedback even when
        // nothing changes.
        view.startAnimation(slideInAnim);
    }

    /**
     * Picks where tile taps go. Checked sets currentAnimal to 2, which opens SongsActivity, and
     * unchecked sets it to 1, which plays here. Changes made while locked are ignored.
     */
    public final void onLockChecked(CompoundButton compoundButton, boolean checked) {
        if (!LockManager.isLocked()) {
            if (checked) {
                currentAnimal = 2;
            } else {
                currentAnimal = 1;
            }
        }
    }

    /**
     * Opens or closes the expanded playlist. Opening loads the track at trackIndex into
     * effectPlayer and hides the tile player panel. Both directions stop all media first.
     */
    public final void onExpandClick(View view) {
        if (!LockManager.isLocked()) {
            // stopAllMedia also releases effectPlayer, so closing the panel stops the playlist as
            // well.
            stopAllMedia();
            if (expandedFlag) {
                expandedFlag = false;
                expandedPanel.setVisibility(View.GONE);
                expandButton.setImageResource(R.drawable.expand2);
            } else {
                expandedFlag = true;
                loadTrack();
                playTileAnimations();
                expandedPanel.setVisibility(View.VISIBLE);
                playerPanel.setVisibility(View.GONE);
                expandButton.setImageResource(R.drawable.expand3);
            }
        }
    }

    /**
     * Short taps on the padlock only show a toast. Locking needs a long press, which
     * onLockLongClick handles.
     */
    public final void onDisabledClick(View view) {
        view.startAnimation(slideInAnim);
        Toast.makeText(
                this,
                getString(R.string.toast_disabled_feature),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * A long press on the padlock locks the UI. It closes the padlock icon and disables the switch
     * and seek bar. If the UI is already locked, the long press starts the unlock request.
     */
    public final boolean onLockLongClick(View view) {
        if (LockManager.isLocked()) {
            onLockedClick();
        } else {
            LockManager.setLocked(true);
            lockButton.setImageResource(R.drawable.close_lock);
            lockSwitch.setEnabled(false);
            seekBar.setEnabled(false);
            ToastHelper.show(getApplicationContext(), getString(R.string.toast_lock_enabled));
        }
        // Returning true consumes the long press, so the padlock's short-tap handler does not run
        // as well.
        return true;
    }

    /**
     * Toggles the tile player between pause and play and switches the icon. The icon changes even
     * when musicPlayer is null.
     */
    public final void onPlayClick(View view) {
        try {
            view.startAnimation(slideInAnim);
            if (!LockManager.isLocked()) {
                if (musicPlayer != null && musicPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play2);
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                    }
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_red);
                    if (musicPlayer != null) {
                        musicPlayer.start();
                    }
                    // progressRunnable stops posting itself while paused, so it is started again
                    // here after playback resumes.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
        } catch (Exception exc) {
            exc.fillInStackTrace();
        }
    }

    /**
     * Toggles the playlist player. It works like onPlayClick but has no progress updates, because
     * the seek bar follows only musicPlayer.
     */
    public final void onSecondPlayClick(View view) {
        try {
            view.startAnimation(slideInAnim);
            if (!LockManager.isLocked()) {
                if (effectPlayer != null && effectPlayer.isPlaying()) {
                    secondPlayButton.setImageResource(R.drawable.ic_play2);
                    if (effectPlayer != null) {
                        effectPlayer.pause();
                    }
                } else {
                    secondPlayButton.setImageResource(R.drawable.ic_pause_red);
                    if (effectPlayer != null) {
                        effectPlayer.start();
                    }
                }
            }
        } catch (Exception exc) {
            exc.fillInStackTrace();
        }
    }

    /**
     * Advances the playlist and wraps past maxTrackIndex. For example, 24 becomes 25, which wraps
     * to 0, and the counter reads "1 / 25". From the initial -1 the first tap gives 0.
     */
    public final void onNextClick(View view) {
        view.startAnimation(clickAnim);
        if (!LockManager.isLocked()) {
            trackIndex++;
            if (trackIndex > maxTrackIndex) {
                trackIndex = 0;
            }
            trackCounterText.setText((trackIndex + 1) + " / " + (maxTrackIndex + 1));
            loadTrack();
        }
    }

    /**
     * Steps back and wraps below 0. For example, 0 becomes -1, which wraps to 24, and the counter
     * reads "25 / 25". From the initial -1 it also lands on 24.
     */
    public final void onPrevClick(View view) {
        view.startAnimation(clickAnim);
        if (!LockManager.isLocked()) {
            trackIndex--;
            if (trackIndex < 0) {
                trackIndex = maxTrackIndex;
            }
            trackCounterText.setText((trackIndex + 1) + " / " + (maxTrackIndex + 1));
            loadTrack();
        }
    }

    /**
     * Clicking the playlist panel opens the store page of a fixed package. It does nothing while
     * locked.
     */
    public final void onPlaylistClick(View view) {
        if (!LockManager.isLocked()) {
            playlistPanel.startAnimation(slideInAnim);
            openStorePage("com.example.entertainment.kids_animal", this);
        }
    }

    /**
     * Pads the view by the system-bar insets, because EdgeToEdge lets content draw under the
     * status and navigation bars. The insets are returned unconsumed so child views still receive
     * them.
     */
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Starts the playlist player and shows the pause icon. playWithAutoNext then installs the
     * completion chain and calls start again.
     */
    public final void onSecondPlayerPrepared(MediaPlayer mediaPlayer) {
        effectPlayer.start();
        secondPlayButton.setImageResource(R.drawable.ic_pause_red);
        playWithAutoNext();
    }

    /**
     * Connects every control to its handler. It needs bindViews to have run, because every field
     * here is dereferenced.
     */
    public final void bindClickListeners() {
        loopButton.setOnClickListener(v -> onLoopClick(v));

        expandButton.setOnClickListener(v -> onExpandClick(v));

        // Short and long presses on the padlock go to different handlers. Only the long press
        // changes the lock.
        lockButton.setOnClickListener(v -> onDisabledClick(v));

        lockButton.setOnLongClickListener(v -> onLockLongClick(v));

        playButton.setOnClickListener(v -> onPlayClick(v));


        secondPlayButton.setOnClickListener(v -> onSecondPlayClick(v));


        nextButton.setOnClickListener(v -> onNextClick(v));


        prevButton.setOnClickListener(v -> onPrevClick(v));

        playlistPanel.setOnClickListener(v -> onPlaylistClick(v));

        lockSwitch.setOnCheckedChangeListener((c, b) -> onLockChecked(c, b));

        // All tiles share one listener, which tells them apart by view id.
        tile1.setOnClickListener(trackClickListener);
        tile2.setOnClickListener(trackClickListener);
        tile3.setOnClickListener(trackClickListener);
        tile4.setOnClickListener(trackClickListener);
        tile5.setOnClickListener(trackClickListener);
        tile6.setOnClickListener(trackClickListener);
        tile7.setOnClickListener(trackClickListener);
        tile8.setOnClickListener(trackClickListener);
        tile9.setOnClickListener(trackClickListener);

        tile10.setOnClickListener(trackClickListener);
        tile11.setOnClickListener(trackClickListener);
        tile12.setOnClickListener(trackClickListener);
        tile13.setOnClickListener(trackClickListener);
        tile14.setOnClickListener(trackClickListener);
        tile15.setOnClickListener(trackClickListener);
        tile16.setOnClickListener(trackClickListener);
        tile17.setOnClickListener(trackClickListener);
        tile18.setOnClickListener(trackClickListener);
        tile19.setOnClickListener(trackClickListener);

        tile20.setOnClickListener(trackClickListener);
        tile21.setOnClickListener(trackClickListener);
        tile22.setOnClickListener(trackClickListener);
        tile23.setOnClickListener(trackClickListener);
        tile24.setOnClickListener(trackClickListener);
        tile25.setOnClickListener(trackClickListener);
    }

    /**
     * Loads the click and slide animations used by the buttons and the dialog. It runs before any
     * handler can use them.
     */
    public final void loadAnimations() {
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        clickAnim = AnimationUtils.loadAnimation(this, R.anim.click_anim);
    }

    /**
     * Sets up the screen in a fixed order. Layout and edge-to-edge come first, then fonts and
     * animations, the ad bootstrapper, view binding, the variant-specific texts, the ads, the tile
     * animations, the first playlist player and the listeners. Last, it opens any target carried
     * by the launch intent.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        // Each new screen starts unlocked, whatever LockManager held before.
        LockManager.setLocked(false);
        executor = Executors.newSingleThreadExecutor();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Only the bottom panel is padded for the system bars. The rest of the layout draws edge
        // to edge.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.bottomPanel),
                (v, insets) -> applyWindowInsets(v, insets)
        );

        // The fonts must exist before titleText and the dialog buttons get their typefaces.
        loadFonts();
        loadAnimations();
        appId = getPackageName();
        // appContext is used later by the tile player, the animations and the ad-version
        // preferences, so it is set this early.
        appContext = this;
        initAds();

        // Views have to be bound before the variant block below hides panels and sets texts.
        bindViews();

        // Variant 4 turns off the remote promo, empties the default promo, and hides the playlist
        // and hidden layouts.
        if (G.appVariant == 4) {
            showAdFlag = false;
            defaultAdTitle = "";
            defaultAdPackage = "";
            defaultAdImage = "";
            playlistPanel.setVisibility(View.GONE);
            hiddenLayout.setVisibility(View.GONE);
        }

        if (G.appVariant == 4 || G.appVariant == 6) {
            lockText.setText("Lock");
            displayText.setText("Display text");
            titleText.setText("Mr ghooghooli");
            repeatText.setText("Repeat all");
        } else {
            lockText.setText("قفل کودک");
            displayText.setText("نمایش متن");
            titleText.setText("آقای قوقولی");
            repeatText.setText("تکرار همه");
        }
        // Initializes the Yandex SDK before the banner request. The completion callback does
        // nothing.
        MobileAds.initialize(getApplicationContext(), new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
            }
        });
        setupBannerAd();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Published before the ad callbacks and dialogs that call getInstance can run.
        instance = this;
        // These second_* animations and zoomAnim are loaded from appContext. The tiles use
        // slideInAnimation and fadeOutAnimation.
        slideInAnimation = AnimationUtils.loadAnimation(appContext, R.anim.second_slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.second_slide_out);
        fadeInAnimation = AnimationUtils.loadAnimation(appContext, R.anim.second_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(appContext, R.anim.second_fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(appContext, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(appContext, R.anim.fade_out);
        zoomAnim = AnimationUtils.loadAnimation(appContext, R.anim.zoom);

        titleText.setTypeface(BaseActivity.titleFont);
        // Tints the seek bar's track and thumb red. SRC_IN keeps each drawable's shape and
        // replaces its color.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);

        try {
            // Prepares the first playlist track without starting it, so the playlist play button
            // has a player before any track is chosen.
            effectPlayer = MediaPlayer.create(this, trackResIds[0]);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        bindClickListeners();
        // The back callback is bound to this activity's lifecycle, so it is removed when the
        // activity is destroyed.
        registerBackCallback();
        // Handles a launch intent that carries a package name or a link.
        openNotificationTarget(getIntent());
    }

    /**
     * Handles intents delivered to this existing instance in the same way as the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotificationTarget(intent);
    }

    /**
     * A tapped push notification hands on the app to open (MyFirebaseMessagingService's
     * createLaunchIntent): its store page by packageName, else the link. Without either extra
     * nothing opens.
     */
    public final void openNotificationTarget(Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        String link = intent.getStringExtra("link");
        if (packageName != null) {
            openStorePage(packageName, this);
        } else if (link != null) {
            openUrlFallback(link);
        }
    }


    /**
     * Releases both players and the banner when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAllMedia();
        if (bannerAdView != null) bannerAdView.destroy();
    }

    /**
     * Refreshes the cached screen size in BaseActivity each time the screen comes back, before
     * super.onResume.
     */
    @Override
    public void onResume() {
        BaseActivity.screenWidth = BaseActivity.getScreenWidth(this);
        BaseActivity.screenHeight = BaseActivity.getScreenHeight(this);
        super.onResume();
    }

    /**
     * Unlocks each time the screen becomes visible, so a lock does not last past leaving the app.
     */
    @Override
    public void onStart() {
        super.onStart();
        LockManager.setLocked(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Installs the event listener and shows the held ad. A dismissed ad is released. A failed show
     * is released and another load is requested. It does nothing if no ad is held.
     */
    public final void showInterstitialAd() {
        if (loadedInterstitialAd != null) {
            loadedInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdFailedToShow(@NonNull AdError adError) {
                    // The old ad is released before asking for a new one. The load listener set in
                    // loadAndShowInterstitial stays on interstitialAdLoader, so a successful reload
                    // is shown straight away.
                    releaseInterstitial();
                    loadInterstitialAd();
                }

                @Override
                public void onAdDismissed() {
                    releaseInterstitial();
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression(@Nullable ImpressionData impressionData) {
                }
            });
            // Shown as soon as it is loaded, from inside the load callback.
            loadedInterstitialAd.show(this);
        }
    }

    /**
     * The ad ready to show and the loader that fetched it. loadAndShowInterstitial replaces the
     * loader on each request.
     */
    public InterstitialAd loadedInterstitialAd;
    public InterstitialAdLoader interstitialAdLoader;

    /**
     * Creates a fresh loader, registers a listener that shows the ad as soon as it loads, and
     * starts the load. Success and failure both clear adShowPending, so the tap counter can
     * trigger again.
     */
    public void loadAndShowInterstitial() {
        Log.e("MainLog", "showBannerFull: ");
        interstitialAdLoader = new InterstitialAdLoader(this);

        interstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                loadedInterstitialAd = interstitialAd;
                showInterstitialAd();
                // Cleared after show() is called, so taps during the ad cannot queue a second
                // request before this point.
                adShowPending = false;
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                // Clearing the flag on failure lets the next tap that reaches the count try again.
                adShowPending = false;
            }
        });
        loadInterstitialAd();
    }

    /**
     * Every tile slides in, and then the tile whose id is in pageIndex has that animation cleared
     * and fades out instead, which marks the current track. If pageIndex matches no tile, all
     * tiles just slide in.
     */
    public void playTileAnimations() {
        tile1.startAnimation(slideInAnimation);
        tile2.startAnimation(slideInAnimation);
        tile3.startAnimation(slideInAnimation);
        tile4.startAnimation(slideInAnimation);
        tile5.startAnimation(slideInAnimation);
        tile6.startAnimation(slideInAnimation);
        tile7.startAnimation(slideInAnimation);
        tile8.startAnimation(slideInAnimation);
        tile9.startAnimation(slideInAnimation);
        tile10.startAnimation(slideInAnimation);
        tile11.startAnimation(slideInAnimation);
        tile12.startAnimation(slideInAnimation);
        tile13.startAnimation(slideInAnimation);
        tile14.startAnimation(slideInAnimation);
        tile15.startAnimation(slideInAnimation);
        tile16.startAnimation(slideInAnimation);
        tile17.startAnimation(slideInAnimation);
        tile18.startAnimation(slideInAnimation);
        tile19.startAnimation(slideInAnimation);
        tile20.startAnimation(slideInAnimation);
        tile21.startAnimation(slideInAnimation);
        tile22.startAnimation(slideInAnimation);
        tile23.startAnimation(slideInAnimation);
        tile24.startAnimation(slideInAnimation);
        tile25.startAnimation(slideInAnimation);
        // clearAnimation comes before the fade so that the slide-in just started on this tile does
        // not stay attached.
        switch (pageIndex) {
            case R.id.tile1:
                tile1.clearAnimation();
                tile1.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile2:
                tile2.clearAnimation();
                tile2.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile3:
                tile3.clearAnimation();
                tile3.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile4:
                tile4.clearAnimation();
                tile4.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile5:
                tile5.clearAnimation();
                tile5.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile6:
                tile6.clearAnimation();
                tile6.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile7:
                tile7.clearAnimation();
                tile7.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile8:
                tile8.clearAnimation();
                tile8.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile9:
                tile9.clearAnimation();
                tile9.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile10:
                tile10.clearAnimation();
                tile10.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile11:
                tile11.clearAnimation();
                tile11.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile12:
                tile12.clearAnimation();
                tile12.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile13:
                tile13.clearAnimation();
                tile13.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile14:
                tile14.clearAnimation();
                tile14.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile15:
                tile15.clearAnimation();
                tile15.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile16:
                tile16.clearAnimation();
                tile16.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile17:
                tile17.clearAnimation();
                tile17.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile18:
                tile18.clearAnimation();
                tile18.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile19:
                tile19.clearAnimation();
                tile19.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile20:
                tile20.clearAnimation();
                tile20.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile21:
                tile21.clearAnimation();
                tile21.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile22:
                tile22.clearAnimation();
                tile22.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile23:
                tile23.clearAnimation();
                tile23.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile24:
                tile24.clearAnimation();
                tile24.startAnimation(fadeOutAnimation);
                break;
            case R.id.tile25:
                tile25.clearAnimation();
                tile25.startAnimation(fadeOutAnimation);
                break;
        }
    }

    /**
     * Stops every tile's animation, including the highlight on the selected tile.
     */
    public void clearTileAnimations() {
        tile1.clearAnimation();
        tile2.clearAnimation();
        tile3.clearAnimation();
        tile4.clearAnimation();
        tile5.clearAnimation();
        tile6.clearAnimation();
        tile7.clearAnimation();
        tile8.clearAnimation();
        tile9.clearAnimation();
        tile10.clearAnimation();
        tile11.clearAnimation();
        tile12.clearAnimation();
        tile13.clearAnimation();
        tile14.clearAnimation();
        tile15.clearAnimation();
        tile16.clearAnimation();
        tile17.clearAnimation();
        tile18.clearAnimation();
        tile19.clearAnimation();
        tile20.clearAnimation();
        tile21.clearAnimation();
        tile22.clearAnimation();
        tile23.clearAnimation();
        tile24.clearAnimation();
        tile25.clearAnimation();
    }

    /**
     * Resets the tile player's time texts and seek bar and releases both players. It does not hide
     * panels. Each handler that needs a panel hidden hides it itself.
     */
    public void stopAllMedia() {
        clearTileAnimations();
        currentTimeText.setText("");
        durationText.setText("");
        seekBar.setProgress(0);
        try {
            // The fields are set to null after release, because every player call elsewhere is
            // guarded by a null check.
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
            if (effectPlayer != null) {
                effectPlayer.release();
                effectPlayer = null;
            }
        } catch (Exception exc) {
            exc.getStackTrace();
        }
        playButton.clearAnimation();
    }

    /**
     * Gives each tile its matching drawable, tile1 to tile25.
     */
    public void setTileIcons() {
        tile1.setImageResource(R.drawable.tile1);
        tile2.setImageResource(R.drawable.tile2);
        tile3.setImageResource(R.drawable.tile3);
        tile4.setImageResource(R.drawable.tile4);
        tile5.setImageResource(R.drawable.tile5);
        tile6.setImageResource(R.drawable.tile6);
        tile7.setImageResource(R.drawable.tile7);
        tile8.setImageResource(R.drawable.tile8);
        tile9.setImageResource(R.drawable.tile9);
        tile10.setImageResource(R.drawable.tile10);
        tile11.setImageResource(R.drawable.tile11);
        tile12.setImageResource(R.drawable.tile12);
        tile13.setImageResource(R.drawable.tile13);
        tile14.setImageResource(R.drawable.tile14);
        tile15.setImageResource(R.drawable.tile15);
        tile16.setImageResource(R.drawable.tile16);
        tile17.setImageResource(R.drawable.tile17);
        tile18.setImageResource(R.drawable.tile18);
        tile19.setImageResource(R.drawable.tile19);
        tile20.setImageResource(R.drawable.tile20);
        tile21.setImageResource(R.drawable.tile21);
        tile22.setImageResource(R.drawable.tile22);
        tile23.setImageResource(R.drawable.tile23);
        tile24.setImageResource(R.drawable.tile24);
        tile25.setImageResource(R.drawable.tile25);
    }

    /**
     * Loads the four typefaces from assets into the shared font fields that the activity and its
     * dialogs use.
     */
    public final void loadFonts() {
        titleFont = Typeface.createFromAsset(getAssets(), "fonts/iranSansBold.ttf");
        bodyFont = Typeface.createFromAsset(getAssets(), "fonts/iranSansLight.ttf");
        menuFont = Typeface.createFromAsset(getAssets(), "fonts/laleh_zar.otf");
        buttonFont = Typeface.createFromAsset(getAssets(), "fonts/shabnam_light.ttf");
    }

    /**
     * Opens a URL with whatever app handles it. If nothing can open it, or the intent fails in any
     * other way, a short toast appears and no exception escapes.
     */
    public void openUrlFallback(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Starts the target in a new task. The method can also be reached from a notification
            // launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(appContext, "خطا", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces effectPlayer with the track at trackIndex, registers the prepared listener that
     * starts playback and chains to the next track, hides the tile player panel and updates the
     * counter.
     */
    public void loadTrack() {
        // The initial -1 becomes the first track, so loading before any next or previous tap
        // starts at track1.
        if (trackIndex == -1) {
            trackIndex = 0;
        }
        // The previous playlist player is released before a new one is created, so two playlist
        // tracks never overlap.
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
        playerPanel.setVisibility(View.GONE);
        if (trackIndex <= trackResIds.length) {
            try {
                effectPlayer = MediaPlayer.create(this, trackResIds[trackIndex]);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            try {
                effectPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        effectPlayer.start();
                        secondPlayButton.setImageResource(R.drawable.ic_pause_red);
                        playWithAutoNext();
                    }
                });
            } catch (Exception e) {
                e.fillInStackTrace();
            }

        } else if (trackIndex > trackResIds.length) {
            trackIndex = 0;
            try {
                effectPlayer = MediaPlayer.create(this, trackResIds[0]);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            effectPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    onSecondPlayerPrepared(mp);
                }
            });
        } else {
            trackIndex = 0;
            effectPlayer.release();
            effectPlayer = null;
        }
        // Shows a 1-based position over the total, for example "3 / 25" when trackIndex is 2.
        trackCounterText.setText((trackIndex + 1) + " / " + (maxTrackIndex + 1));
    }


    /**
     * Recreates the tile player for the same playCount and plays it from the start. setupPlayer's
     * completion listener calls it when looping is on.
     */
    public void resetAndPlay() {
        playerPanel.setVisibility(View.VISIBLE);
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        playTileAnimations();
        try {
            musicPlayer = MediaPlayer.create(BaseActivity.appContext, getSongResource(playCount));
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        setupPlayer();
    }

    /**
     * Formats milliseconds as [h:]m:ss, padding only the seconds. For example, 125000 ms gives
     * "2:05", and 3725000 ms gives h = 1, m = 2, s = 5, which is "1:2:05".
     */
    public String formatTime(long ms) {
        int h = (int) (ms / 3600000);
        int m = (int) (ms % 3600000) / 60000;
        int s = (int) (ms % 60000) / 1000;
        return (h > 0 ? h + ":" : "") + m + ":" + (s < 10 ? "0" + s : s + "");
    }

    /**
     * Sets the completion listener that advances trackIndex with wrap-around and loads the next
     * track, so the playlist runs on after each track. Then it starts playback.
     */
    public void playWithAutoNext() {
        effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                trackIndex++;
                if (trackIndex > maxTrackIndex) {
                    trackIndex = 0;
                }
                trackCounterText.setText((trackIndex + 1) + " / " + (maxTrackIndex + 1));
                loadTrack();
            }
        });
        effectPlayer.start();
    }

    /**
     * Wires the freshly created tile player. It shows the panel and duration, sets the prepared
     * listener that sizes the seek bar and starts the progress loop, and installs the seek and
     * completion listeners. If creation failed, it does nothing.
     */
    public void setupPlayer() {
        try {
            // musicPlayer is null when MediaPlayer.create failed. The panel then stays hidden and
            // nothing else is wired.
            if (musicPlayer != null) {
                playerPanel.setVisibility(View.VISIBLE);
                durationText.setText(formatTime(musicPlayer.getDuration()) + "");
                playButton.setImageResource(R.drawable.ic_pause_red);
                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        seekBar.setMax(mp.getDuration());
                        seekBar.postDelayed(progressRunnable, 1000);
                        mp.start();
                    }
                });
                // Only drags by the user seek. The once-a-second setProgress from progressRunnable
                // arrives with fromUser false, so it never seeks the player.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            try {
                                musicPlayer.seekTo(progress);
                                currentTimeText.setText(formatTime(musicPlayer.getCurrentPosition()) + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // At the end of a track, looping recreates and replays it through resetAndPlay.
                // Otherwise the panel is hidden and the highlight is cleared.
                musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        if (loopFlag) {
                            resetAndPlay();
                            try {
                                setLooping(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            playerPanel.setVisibility(View.GONE);
                            clearTileAnimations();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the promo from the ad service, caching responses for adCacheSeconds with automatic
     * retry up to 2 times. On success it stores the fields and shows the dialog. On error it shows
     * the dialog without a promo.
     */
    public void fetchAdData() {
        AdServiceRequest adRequest = new AdServiceRequest(getApplicationContext());

        AdServiceRequest.AdResponseCallback adCallback = new AdServiceRequest.AdResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Expects a JSON array and reads only its first object. A missing key or a
                    // non-array response throws and ends up in the catch below.
                    JSONObject obj = new JSONArray(response).getJSONObject(0);
                    adText = obj.getString("text");
                    adTextCache = adText;
                    adImageUrl = obj.getString("imageAddress");
                    adLink = obj.getString("link");
                    Log.e("MainLog", "onDataReceive: " + adLink);
                    adImageVersion = obj.getInt("imageAdVersion");
                    adBgColor = obj.getString("bgColor");
                    adTextColor = obj.getString("textColor");

                    // The dialog is built on the UI thread, whatever thread the callback arrives
                    // on.
                    getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAdDialog(adText, adImageUrl, adLink, adBgColor, adTextColor);
                        }
                    });
                } catch (Exception e) {
                    // A response that fails to parse is only logged, so no dialog appears for that
                    // back press.
                    e.printStackTrace();
                    Log.e("AdFetch", "fail1");
                    Log.e("destroy1 ", e.getMessage());
                }
            }

            // Errors still show the dialog so that exit, rate and share stay reachable. Its empty
            // promo arguments fail the "http" test, so the promo area is hidden.
            @Override
            public void onError(int errorCode) {
                Log.e("AdFetch", "fail2");
                getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAdDialog("", "", "", "", "");
                    }
                });
            }
        };

        // The request builder's setters chain. execute sends the request and reports through
        // adCallback.
        adRequest.setUrl("https://www.adserver.example/publisher/adService.php?action=_readAd")
                .setParamKey("params_ID")
                .setCallback(adCallback)
                .setAutoRetry(true)
                .setCacheSeconds(ActivityMain.adCacheSeconds)
                .setMaxRetries(2)
                .setRetryDelay(2)
                .execute();
    }

    /**
     * Reads the last shown image version for one index. A never-saved index returns 0, so a server
     * version of 0 counts as already seen and goes through the cache.
     */
    public int getSavedAdVersion(int index) {
        prefs = BaseActivity.appContext.getSharedPreferences("AD", Context.MODE_PRIVATE);
        return prefs.getInt("IMAGEADVERSION" + index, 0);
    }

    /**
     * Applies looping to the tile player if it exists. Errors are printed and not thrown.
     */
    public final void setLooping(boolean loop) {
        try {
            if (musicPlayer != null) {
                musicPlayer.setLooping(loop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the shown image version under "IMAGEADVERSION" plus the index, 100 ms later.
     * editor.apply writes to disk asynchronously.
     */
    public void saveAdVersion(int version, int index) {
        // The no-argument Handler posts to the calling thread's looper. Here that is the main
        // thread, because showAdDialog is its only caller.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                prefs = BaseActivity.appContext.getSharedPreferences("AD", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("IMAGEADVERSION" + index, version);
                editor.apply();
            }
        }, 100);
    }
}
