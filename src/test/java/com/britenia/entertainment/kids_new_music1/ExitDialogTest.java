/*
 * Presses back on the main screen and checks the exit dialog. Its house ad is fetched by
 * AdServiceRequest from a local StubAdServer named by the adservice.url property, and each button
 * is checked for the intent it starts. The request and the image load run off the main thread, so
 * waitFor polls while draining the main looper. setUp clears the cached ad body. tearDown drops
 * the URL override, puts G.appVariant back to 2 and stops any server, because all three outlive a
 * test.
 */
package com.britenia.entertainment.kids_new_music1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back on the main screen: the exit dialog, its house ad from the stub server, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private StubAdServer server;
    private ActivityMain activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A body cached within the cache time would be shown without asking the server, and the
        // no-server test would then see an ad.
        RuntimeEnvironment.getApplication().getSharedPreferences("AdService", Context.MODE_PRIVATE)
                .edit().clear().commit();
        ActivityMain.showAdFlag = true;
        // Android installs the manifest's providers (Picasso's) before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("adservice.url");
        G.appVariant = 2;
        if (server != null) server.stop();
    }

    /**
     * Checks every 20 ms for up to 15 s, and idles the main looper each round so that callbacks
     * posted from other threads run. It fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Dialog pressBack(int port) throws InterruptedException {
        // Set before the activity is built, because AdServiceRequest reads it on each attempt in
        // place of the URL the screen sets.
        System.setProperty("adservice.url", "http://127.0.0.1:" + port + "/publisher/adService.php?action=_readAd");
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // getLatestDialog stays null until a dialog has been shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private Intent click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void backShowsTheServersAdAndItsButtonsAct() throws Exception {
        server = new StubAdServer(0, Path.of("stubs/server/ads")).start();
        Dialog dialog = pressBack(server.port());
        View layoutAd = dialog.findViewById(R.id.layoutAd);
        TextView textAd = dialog.findViewById(R.id.textAd);
        assertEquals(View.VISIBLE, layoutAd.getVisibility());
        assertEquals("Learn the animals with songs", textAd.getText().toString());
        assertEquals(Color.parseColor("#0d47a1"), textAd.getCurrentTextColor());
        assertEquals(Color.parseColor("#b3e5fc"), ((ColorDrawable) layoutAd.getBackground()).getColor());
        // The ad image comes from the same stub server, so its request shows that the image load
        // has begun.
        waitFor(() -> server.requests().contains("/images/ad.png"));
        // This button starts nothing here and dismisses the dialog, yet the dialog's views stay
        // clickable for the clicks below.
        assertNull(click(dialog, R.id.dialog_button_whatsapp));
        assertFalse(dialog.isShowing());

        PackageInfo myket = new PackageInfo();
        myket.packageName = "ir.mservices.market";
        shadowOf(activity.getPackageManager()).installPackage(myket);
        Intent store = click(dialog, R.id.layoutAd);
        // With the store package installed, the ad opens its app's page in that store.
        assertEquals("myket://details?id=com.example.entertainment.kids_colors", store.getDataString());
        assertEquals("ir.mservices.market", store.getPackage());

        assertEquals("myket://comment?id=" + activity.getPackageName(),
                click(dialog, R.id.dialog_button_rate).getDataString());
        // Variant 3 points the rate button at another store. With activity checking on, an intent
        // that nothing resolves does not start, so null comes back. Checking is then turned off so
        // that later clicks are recorded without being resolved.
        G.appVariant = 3;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull("Iranapps is not installed", click(dialog, R.id.dialog_button_rate));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        G.appVariant = 2;
        assertEquals(ActivityAboutUs.class.getName(),
                click(dialog, R.id.dialog_button_about).getComponent().getClassName());
        Intent share = click(dialog, R.id.dialog_button_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        assertNull(click(dialog, R.id.dialog_button_instagram));
        assertEquals("ابتدا اینستاگرام را نصب کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        click(dialog, R.id.dialog_button_exit);
        assertTrue(activity.isFinishing());
        // After 300 ms and a drained looper the latest dialog is still this one, so exiting opens
        // no second dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("exit shows the exit dialog again", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoServerTheDialogHasNoAd() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening. Every
        // request attempt therefore fails, and the dialog shows with the ad hidden.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Dialog dialog = pressBack(port);
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutAd).getVisibility());
        assertTrue(dialog.isShowing());
    }
}
