package com.britenia.entertainment.kids_new_music1.kotlin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.britenia.entertainment.kids_new_music1.ActivityMain;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes handed to the service as the system hands them, and its token callback. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Context context;
    private MyFirebaseMessagingService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // FirebaseApp lives in a static: don't hand this test's app on to the next test.
        FirebaseApp.clearInstancesForTest();
    }

    private static RemoteMessage data(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("to");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    /** The one notification a message posts (the id comes from the clock, so they would overwrite). */
    private Notification post(RemoteMessage message) {
        manager.cancelAll();
        service.onMessageReceived(message);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessagePostsNotificationOpeningMainWithLinkAndPackage() {
        Notification n = post(data("title", "New song", "body", "Listen now",
                "link", "https://example.com/app/com.example.game"));

        assertNotNull(manager.getNotificationChannel("gogoli"));
        assertEquals("gogoli", n.getChannelId());
        assertEquals("New song", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Listen now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = opened(n);
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/app/com.example.game", intent.getStringExtra("link"));
        assertEquals("com.example.game", intent.getStringExtra("packageName"));
    }

    @Test
    public void tappedNotificationOpensItsStorePageElseItsLink() {
        PackageInfo myket = new PackageInfo();
        myket.packageName = "ir.mservices.market";
        shadowOf(context.getPackageManager()).installPackage(myket);
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class,
                opened(post(data("link", "https://store.example/app/org.bar.rhymes")))).setup();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("myket://details?id=org.bar.rhymes", store.getDataString());
        assertEquals("ir.mservices.market", store.getPackage());

        // The app already open: the notification's intent comes through onNewIntent.
        main.newIntent(opened(post(data("link", "https://example.com/news"))));
        Intent view = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void notificationPayloadGivesTextsElseDefaults() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1"); // marks a notification payload, as FCM sends it
        bundle.putString("gcm.n.title", "Payload title");
        bundle.putString("gcm.n.body", "Payload body");
        Notification n = post(new RemoteMessage(bundle));
        assertEquals("Payload title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Payload body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        n = post(data("other", "x"));
        assertEquals("عنوان پیش فرض", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("متن پیش فرض", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(opened(n).hasExtra("link"));
        assertFalse(opened(n).hasExtra("packageName"));
    }

    @Test
    public void packageNameWinsOverPackage_nameAndLink() {
        String link = "https://example.com/app/com.from.link";
        assertEquals("com.explicit", opened(post(data("packageName", "com.explicit",
                "package_name", "com.underscored", "link", link))).getStringExtra("packageName"));
        assertEquals("com.underscored", opened(post(data("package_name", " com.underscored ",
                "link", link))).getStringExtra("packageName"));
        // A blank name counts as none: the link's name is used.
        assertEquals("com.from.link", opened(post(data("packageName", "  ", "link", link)))
                .getStringExtra("packageName"));
    }

    @Test
    public void linkRulesOfExtractPackageName() {
        assertEquals("com.a.b", service.extractPackageName("https://example.com/details?id=com.a.b"));
        // An invalid query id falls back to the path; "app" is matched ignoring case.
        assertEquals("com.c.d_2", service.extractPackageName("https://example.com/App/com.c.d_2?id=1x"));
        assertEquals("com.c.d", service.extractPackageName("https://example.com/app/com.a.b/app/com.c.d"));
        assertNull(service.extractPackageName("https://example.com/x/app"));
        assertNull(service.extractPackageName("https://example.com/app/game"));
        assertNull(service.extractPackageName("https://example.com/app/a.1b"));
        assertNull(service.extractPackageName("https://example.com/home"));
        assertNull(service.extractPackageName("   "));
        assertNull(service.extractPackageName(null));
    }

    @Test
    public void onNewTokenSubscribesToGeneralTopic() throws Exception {
        // Robolectric 4.18 creates no content provider from the manifest, so this does what the
        // system does before Application.onCreate: start the manifest's FirebaseInitProvider.
        ProviderInfo info = context.getPackageManager().getProviderInfo(
                new ComponentName(context, FirebaseInitProvider.class), 0);
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create(info);
        assertFalse(FirebaseApp.getApps(context).isEmpty());
        // On a device the token comes after Firebase Messaging has started and checked its store
        // for a restore (a check that clears the preferences the topic queue is kept in).
        FirebaseMessaging.getInstance();
        File checked = new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup");
        for (int i = 0; i < 100 && !checked.exists(); i++) {
            Thread.sleep(50);
        }

        service.onNewToken("t");
        // The subscription is queued in Firebase's store before it goes to the server, which
        // can't be reached here (no Google Play services); its answer is ignored by the app.
        String queue = null;
        for (int i = 0; i < 100 && (queue == null || !queue.contains("general_notifications")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            queue = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                    .getString("topic_operation_queue", null);
        }
        assertTrue(String.valueOf(queue), queue != null && queue.contains("S!general_notifications"));
    }
}
