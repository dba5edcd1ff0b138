package com.britenia.entertainment.kids_new_music1.kotlin;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.britenia.entertainment.kids_new_music1.ActivityMain;

import java.util.List;
import java.util.ListIterator;

import androidx.core.app.NotificationCompat;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final Companion companion = new Companion(null);

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }

    public static void onSubscribeComplete(Task task) {
        // The outcome of the topic subscription is ignored.
    }

    public final void subscribeToGeneralTopic() {
        FirebaseMessaging m = FirebaseMessaging.getInstance();
        Task<Void> t = m.subscribeToTopic("general_notifications");
        t.addOnCompleteListener(MyFirebaseMessagingService::onSubscribeComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage p1) {
        super.onMessageReceived(p1);
        // Data payload values take precedence over the notification payload.
        String n2 = (String)p1.getData().get("title");
        if (n2 == null) {
            String n6 = null;
            String n7 = "عنوان پیش فرض";
            RemoteMessage.Notification b = p1.getNotification();
            if (b != null) {
                n6 = b.getTitle();
            }
            if (n6 != null) {
                n7 = n6;
            }
            n2 = n7;
        }
        String n8 = "body";
        String n9 = (String)p1.getData().get(n8);
        String body;
        if (n9 == null) {
            String n7 = null;
            String n10 = "متن پیش فرض";
            RemoteMessage.Notification b = p1.getNotification();
            if (b != null) {
                n7 = b.getBody();
            }
            if (n7 != null) {
                n10 = n7;
            }
            body = n10;
        } else {
            body = n9;
        }
        String link = (String)p1.getData().get("link");
        // "packageName" wins over "package_name" when both are present.
        n8 = (String)p1.getData().get("packageName");
        if (n8 == null) {
            n8 = (String)p1.getData().get("package_name");
        }
        showNotification(n2, body, link, n8);
    }

    @Override
    public void onNewToken(String p1) {
        super.onNewToken(p1);
        Log.d("FirebaseMessaging", "Registered installation ID");
        subscribeToGeneralTopic();
    }

    public final void showNotification(String p1, String p2, String p3, String p4) {
        try {
            android.content.Context c = this;
            android.content.res.Resources r = c.getResources();
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeResource(r, 2131165392);
            Intent intent = createLaunchIntent(p3, p4);
            // Masking to 28 bits keeps the id non-negative. It serves as both the request code and
            // the notification id, so each message gets its own notification and PendingIntent.
            // The value wraps after 2^28 ms (about 74.6 hours), and two messages in the same
            // millisecond share an id.
            int i = (int)(System.currentTimeMillis() & 0xfffffffL);
            // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT. Android 12 and later reject PendingIntents
            // that carry neither the mutable nor the immutable flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(c, i, intent, 67108864 | 134217728);
            String str = "gogoli";
            // The channel id must equal the one created below, or the notification is not shown on
            // API 26 and later.
            NotificationCompat.Builder e = new NotificationCompat.Builder(c.getApplicationContext(), str);
            e.setSmallIcon(2131165392);
            e.setLargeIcon(b);
            e.setContentTitle(p1);
            e.setContentText(p2);
            e.setAutoCancel(true);
            e.setPriority(0);
            e.setVisibility(1);
            e.setContentIntent(pendingIntent);
            Object obj = c.getSystemService("notification");
            android.app.NotificationManager manager = (android.app.NotificationManager)obj;
            NotificationChannel notificationChannel = null;
            int i2 = 26;
            String str2 = "Default Channel";
            // Creating a channel with an existing id does not duplicate it, so calling this on
            // every message is harmless.
            if (Build.VERSION.SDK_INT >= i2) {
                notificationChannel = new NotificationChannel("gogoli", str2, 3);
                manager.createNotificationChannel(notificationChannel);
            }
            manager.notify(i, e.build());
        } catch (Exception ex) {
            android.util.Log.e("FirebaseMessaging", "Unable to show notification", ex);
        }
    }

    public final Intent createLaunchIntent(String p1, String p2) {
        // Both inputs are trimmed, and a blank result becomes null. An explicit package name wins
        // over one read from the link.
        String obj2 = null;
        if (p1 != null) {
            CharSequence charSequence2 = StringsKt.trim((CharSequence) p1);
            p1 = charSequence2.toString();
            if (p1.length() <= 0) {
                p1 = null;
            }
        }
        if (p2 != null) {
            CharSequence charSequence = StringsKt.trim((CharSequence) p2);
            obj2 = charSequence.toString();
            if (obj2.length() <= 0) {
                obj2 = null;
            }
        }
        // Without an explicit package name, try to read one from the link.
        if (obj2 == null) {
            p2 = extractPackageName(p1);
        } else {
            p2 = obj2;
        }
        android.content.Context c = this;
        Intent intent = new Intent(c, ActivityMain.class);
        // FLAG_ACTIVITY_NEW_TASK | CLEAR_TOP | SINGLE_TOP (0x10000000 | 0x04000000 | 0x20000000).
        // This is needed because a Service context starts the activity.
        intent.setFlags(872415232);
        // Extras are added only when non-null, so ActivityMain sees an absent key rather than an
        // empty value.
        if (p2 != null) {
            intent.putExtra("packageName", p2);
        }
        if (p1 != null) {
            intent.putExtra("link", p1);
        }
        return intent;
    }

    /**
     * Returns null for null or blank input, on any parse failure, or when no candidate passes
     * isValidPackageName.
     */
    public final String extractPackageName(String p1) {
        String packageName = null;
        Object o = null;
        if (p1 != null && !StringsKt.isBlank(p1)) {
            Object outcome;
            try {
                Uri uri = Uri.parse(p1);
                // A query "id=a.b" is tried first. If it is absent or invalid, the path is
                // searched instead.
                String queryParameter = uri.getQueryParameter("id");
                if (queryParameter == null || !isValidPackageName(queryParameter)) {
                    queryParameter = null;
                }
                if (queryParameter == null) {
                    // Fall back to the path segment that follows the last "app" segment.
                    List<String> pathSegments = uri.getPathSegments();
                    // Iterates backwards so the last "app" segment (case-insensitive) is used.
                    // Segments ["x","app","a.b"] give "a.b". ["x","app"] gives null because
                    // nothing follows.
                    ListIterator<String> iterator = pathSegments.listIterator(pathSegments.size());
                    int index;
                    while (true) {
                        if (!iterator.hasPrevious()) {
                            index = -1;
                            break;
                        }
                        if (StringsKt.equals(iterator.previous(), "app", true)) {
                            // After previous(), nextIndex() is the index of the element just
                            // matched.
                            index = iterator.nextIndex();
                            break;
                        }
                    }
                    if (index >= 0) {
                        queryParameter = CollectionsKt.getOrNull(pathSegments, index + 1);
                    } else {
                        queryParameter = null;
                    }
                    if (queryParameter == null || !isValidPackageName(queryParameter)) {
                        queryParameter = null;
                    }
                }
                outcome = queryParameter;
            } catch (Throwable t) {
                outcome = ResultKt.createFailure(t);
            }
            if (!(outcome instanceof Result.Failure)) {
                o = outcome;
            }
            packageName = (String) o;
            o = packageName;
        }
        return packageName;
    }

    /**
     * Requires at least two dot-separated parts, each starting with a letter. "a.b" and "a.b_1"
     * pass, while "abc" and "a.1b" fail.
     */
    public final boolean isValidPackageName(String p1) {
        Regex r = new Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
        return r.matches(p1);
    }
}
