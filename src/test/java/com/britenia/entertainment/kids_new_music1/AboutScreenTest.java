/*
 * Clicks the About screen's buttons and the store links on the main and songs screens, and reads
 * each target as the next started activity. The store app's presence is faked by registering its
 * package name with the shadow package manager. Before that, a click starts nothing and shows a
 * toast.
 */
package com.britenia.entertainment.kids_new_music1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen and the store links of the main and songs screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every media source reports a 60000 ms length, so the players these screens create can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Set by ActivityMain.loadAnimations, which runs before the About screen can be opened.
        BaseActivity.clickAnim = AnimationUtils.loadAnimation(app, R.anim.click_anim);
    }

    private void installMyket() {
        PackageInfo myket = new PackageInfo();
        myket.packageName = "ir.mservices.market";
        shadowOf(app.getPackageManager()).installPackage(myket);
    }

    /**
     * Idling runs the work the click posted to the main looper. getNextStartedActivity removes the
     * intent it returns, so each call sees only what this click started, or null.
     */
    private static Intent click(Activity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutScreenShowsItsTextsAndItsButtonsAct() {
        ActivityAboutUs about = Robolectric.buildActivity(ActivityAboutUs.class).setup().get();
        assertEquals(app.getString(R.string.about_title_fa), about.titleView.getText().toString());
        assertTrue(about.versionText.getText().toString().contains(app.getString(R.string.text_version) + " 56"));

        // Before the store package exists, the click starts no activity and shows only the toast.
        assertNull(click(about, about.appsButton));
        assertEquals("ابتدا مایکت را نصب کنید", ShadowToast.getTextOfLatestToast());
        installMyket();
        // Once the package is installed, the same button opens the developer page, aimed at that
        // package.
        Intent developer = click(about, about.appsButton);
        assertEquals("http://myket.ir/DeveloperApps.aspx?Packagename=com.example.entertainment.kids_animal",
                developer.getDataString());
        assertEquals("ir.mservices.market", developer.getPackage());

        Intent share = click(about, about.shareImage);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the share intent in EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.available_in_myket_)));
    }

    @Test
    public void playlistPanelAndPromoOpenTheirStorePages() {
        // Installed first, so that both screens' store links resolve.
        installMyket();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("myket://details?id=com.example.entertainment.kids_animal",
                click(main, main.playlistPanel).getDataString());
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class).setup().get();
        Intent promo = click(songs, songs.promoLayout);
        assertEquals("myket://details?id=com.example.entertainment.kids_fruit", promo.getDataString());
        assertEquals("ir.mservices.market", promo.getPackage());
    }
}
