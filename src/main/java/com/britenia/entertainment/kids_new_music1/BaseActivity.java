/*
 * Base for the app's screens. Its onCreate makes each subclass fullscreen, keeps the screen on and
 * locks the orientation. Its helpers send the user to a store page, share text or a profile page.
 * Which store is used comes from the static G.appVariant, and most store branches first check that
 * the store app's package is installed, showing a toast instead when it is not. Static fields such
 * as the media players, fonts, animations and appId are shared by every instance in the process,
 * while the song and animal name arrays belong to each instance.
 */
package com.britenia.entertainment.kids_new_music1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

public class BaseActivity extends AppCompatActivity {
    public ImageView logoImage;
    public LinearLayout logoLayout;
    /**
     * Static context that openStorePage uses for its offline toast and that rateApp uses for the
     * package name in variant 4.
     */
    public static Context appContext;

    public Animation slideInAnimation,slideOutAnimation,fadeInAnimation,fadeOutAnimation;
    public int lastIndex, pageIndex;

    /**
     * Static, so one pair of players is shared by every activity instead of each screen owning its
     * own.
     */
    public static MediaPlayer musicPlayer, effectPlayer;
    public boolean isMuted ;
    public static int playCount, lastSelected;
    public static int screenWidth;
    public static int songIndex, screenHeight;
    public LinearLayout playLayout, songsLayout, animalsLayout, settingsLayout,
            aboutLayout, exitLayout, homeLayout, toolbarLayout, menuLayout;
    public String interstitialAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public final String videoAdsKey="video_ads";

    public InterstitialAd interstitialAd = null;
    public InterstitialAdLoader interstitialLoader = null;

    public static Typeface titleFont, bodyFont, menuFont,buttonFont;
    public static Animation zoomAnim, slideInAnim, slideOutAnim, fadeInAnim, fadeOutAnim,clickAnim;
    public static String appId;

    public int currentSong = 1, currentAnimal = 1;

    /**
     * Two sets of ten names: song_1 to song_10 and song_11 to song_20.
     */
    public String[] songs  = new String[]{
            "song_1", "song_2", "song_3", "song_4", "song_5", "song_6",
            "song_7", "song_8", "song_9", "song_10"
    }, songs2 = new String[]{
            "song_11", "song_12", "song_13", "song_14", "song_15", "song_16",
            "song_17", "song_18", "song_19", "song_20"};
    public String[] animals = new String[]{ "animal_1_all3",
            "animal_2_chicken", "animal_3_dog", "animal_4_hen_rooster",
            "animal_5_dog2", "animal_6_rooster",  "animal_7_dog_cat",
            "animal_8"};
    /**
     * Holds the same eight names as animals but is a separate array, so changing or reordering one
     * leaves the other as it was.
     */
    public String[] animalsCopy = new String[]{ "animal_1_all3",
            "animal_2_chicken", "animal_3_dog", "animal_4_hen_rooster",
            "animal_5_dog2", "animal_6_rooster",  "animal_7_dog_cat",
            "animal_8"};
    /**
     * Built once per instance from the external storage root and ends in a slash, so a file name
     * can be appended directly.
     */
    public String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.google.data/.mydata/";

    /**
     * Pixel height taken from the context's resource display metrics; the width helper below works
     * the same way.
     */
    public static int getScreenHeight(Context c) {
        return c.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which this method turns
     * into false. Flags 0 requests no extra package details.
     */
    public final boolean isPackageInstalled(String packageName, PackageManager pcckageManager) {
        try {
            pcckageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Only shows a toast when offline. When online, variants 1 and 2 open this package's details
     * page inside their store app, variant 5 opens a store search for the package name, and
     * variant 4 opens the Play web URL in any viewer. Variant 3 and any other value fall through
     * with no action. Errors from startActivity are printed, not rethrown.
     */
    public void openStorePage(String packageName, Activity activity) {
        PackageManager packageManager = getPackageManager();
        if (isNetworkAvailable()) {
            int appVariant = G.appVariant;
            if (appVariant == 1) {
                if (isPackageInstalled("com.farsitel.bazaar", packageManager)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("bazaar://details?id=" + packageName));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    Toast.makeText(BaseActivity.this, "ابتدا بازار را نصب کنید", Toast.LENGTH_SHORT).show();
                }
            } else if (appVariant == 2) {
                try {
                    if (isPackageInstalled("ir.mservices.market", packageManager)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("myket://details?id=" + packageName));
                        intent.setPackage("ir.mservices.market");
                        startActivity(intent);
                    } else {
                        Toast.makeText(BaseActivity.this, "ابتدا مایکت را نصب کنید", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (appVariant != 4) {
                if (appVariant == 5) {
                    if (isPackageInstalled("net.jhoobin.jhub.charkhune", packageManager)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("jhoobin://search?q=" + packageName));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(BaseActivity.this, "ابتدا چارخونه را نصب کنید", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            Toast.makeText(appContext, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one
     * reporting connected or connecting, so a network that is still connecting counts as
     * available. A null info for a type is skipped.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            return true;
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            return true;
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    /**
     * Checks that the app package is installed but does not bind the intent to that package, so
     * the system chooses which handler opens the https URL.
     */
    public void  openInstagram(){
        if(isPackageInstalled("com.instagram.android",this.getPackageManager())) {
            Uri uri = Uri.parse("https://instagram.com/example_account");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            likeIng.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(likeIng);
        }
        else Toast.makeText(BaseActivity.this, "ابتدا اینستاگرام را نصب کنید", Toast.LENGTH_SHORT).show();
    }
    /**
     * Opens the developer listing inside the store app for variants 1 and 2, each with its own
     * fixed URI. Other variants have no case, so the call does nothing for them.
     */
    public void  openDeveloperPage() {
        PackageManager pcckageManager = this.getPackageManager();
        switch (G.appVariant) {
            case 1: {
                if (isPackageInstalled("com.farsitel.bazaar",pcckageManager)) {
                    Intent mintent = new Intent(Intent.ACTION_VIEW);
                    mintent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=example_developer-0000"));
                    mintent.setPackage("com.farsitel.bazaar");
                    mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mintent);
                } else {
                    Toast.makeText(BaseActivity.this, "ابتدا بازار را نصب کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                if (isPackageInstalled("ir.mservices.market",pcckageManager)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://myket.ir/DeveloperApps.aspx?Packagename=com.example.entertainment.kids_animal"));
                    intent.setPackage("ir.mservices.market");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(BaseActivity.this, "ابتدا مایکت را نصب کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    public final void enableFullscreen() {
        // Hide the status bar; on Android 11+ also through the insets controller.

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );


        // The insets call is guarded by an API-level check and a try block. On older releases only
        // the window flag applies, and a failure here still lets the keep-screen-on and
        // orientation steps run.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lock the current orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
    /**
     * Builds the share text from two strings chosen by variant; variant 6 or any unlisted value
     * leaves it empty, but the chooser still opens. Every hyphen becomes a line break, so "a-b" is
     * sent as "a", a newline, then "b". The chooser title comes from text_share.
     */
    public void shareApp(Activity activity) {
        String message = "";
        switch (G.appVariant) {
            case 4:
                message = getString(R.string.check_out_this_app_) + "\n" +
                        getString(R.string.available_in_google_play_);
                break;
            case 1:
                message = getString(R.string.check_out_this_app_) + "\n" +
                        getString(R.string.available_in_bazaar_);
                break;
            case 2:
                message = getString(R.string.check_out_this_app_) + "\n" +
                        getString(R.string.available_in_myket_);
                break;
            case 3:
                message = getString(R.string.check_out_this_app_) + "\n" +
                        getString(R.string.available_in_iranian_);
                break;
            case 5:
                message = getString(R.string.check_out_this_app_) + "\n" +
                        getString(R.string.available_in_charkhune_);
                break;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message.replace('-', '\n'));
        startActivity(Intent.createChooser(intent, getString(R.string.text_share)));
    }

    /**
     * Opens the rating or comment page for the current variant. Every store except variant 4 uses
     * the static appId; variant 4 uses the package name from appContext. Variants 1, 2 and 5 check
     * for their store app first and show a toast otherwise, variant 3 tries directly and only logs
     * a missing handler, and other values do nothing.
     */
    public void rateApp() {
        PackageManager pcckageManager = this.getPackageManager();
        switch (G.appVariant) {
            case 4: {
                Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());

                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT
                // together with MULTIPLE_TASK opens it as its own separate task.
                goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appContext.getPackageName())));
                }
                break;
            }
            case 1:
                if (isPackageInstalled("com.farsitel.bazaar",pcckageManager)) {
                    // Uses ACTION_EDIT rather than VIEW with the details URI, and restricts the
                    // intent to that store's package.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + appId));
                    intent.setPackage("com.farsitel.bazaar");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(BaseActivity.this, "ابتدا بازار را نصب کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (isPackageInstalled("ir.mservices.market",pcckageManager)) {
                    Intent intent = new Intent();
                    String uri = "myket://comment?id=" + appId;
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(BaseActivity.this, "ابتدا مایکت را نصب کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3: {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setPackage("ir.tgbs.android.iranapp");
                // Appends "?a=comment&r=5" to the app path. There is no install check, so a
                // missing store shows up only as a caught ActivityNotFoundException.
                intent2.setData(Uri.parse("iranapps://app/" + appId + "?a=comment&r=5"));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 5: {
                if (isPackageInstalled("net.jhoobin.jhub.charkhune",pcckageManager)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("jhoobin://comment?q=" + appId));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception da) {
                    }
                } else {
                    Toast.makeText(BaseActivity.this, "ابتدا چارخونه را نصب کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Every subclass gets fullscreen, keep-screen-on and a locked orientation as soon as it calls
     * super.onCreate. A subclass can override these afterwards, as ActivityAboutUs does with a
     * portrait request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableFullscreen();
    }


}
