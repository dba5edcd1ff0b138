/*
 * Turns incoming push messages into system notifications that open ActivityMain. onMessageReceived
 * picks the title, body, link and package name from the data payload, falling back to the
 * notification payload, and passes them to showNotification. showNotification builds the launch
 * intent through createLaunchIntent. That method may call extractPackageName, which checks
 * candidates with isValidPackageName. Each new token re-subscribes the app to a fixed topic.
 */
package com.britenia.entertainment.kids_new_music1.kotlin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.britenia.entertainment.kids_new_music1.ActivityMain;
import com.britenia.entertainment.kids_new_music1.R;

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

    /**
     * Called from onNewToken, so the subscription is repeated each time a new token is issued.
     */
    public final void subscribeToGeneralTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("general_notifications")
                .addOnCompleteListener(MyFirebaseMessagingService::onSubscribeComplete);
    }

    /**
     * Title and body are each resolved in three steps: the data key, then the notification payload
     * field, then a fixed default string. The notification therefore never gets null text; for
     * example, data title X with notification title Y shows X.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Data payload values take precedence over the notification payload.
        String title = message.getData().get("title");
        if (title == null) {
            title = "عنوان پیش فرض";
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null && notification.getTitle() != null) {
                title = notification.getTitle();
            }
        }
        String body = message.getData().get("body");
        if (body == null) {
            body = "متن پیش فرض";
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null && notification.getBody() != null) {
                body = notification.getBody();
            }
        }
        String link = message.getData().get("link");
        String packageName = message.getData().get("packageName");
        // Either key is accepted, with the camel-case key checked first; link and packageName may
        // both stay null, which createLaunchIntent handles.
        if (packageName == null) {
            packageName = message.getData().get("package_name");
        }
        showNotification(title, body, link, packageName);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("FirebaseMessaging", "Registered installation ID");
        subscribeToGeneralTopic();
    }

    public final void showNotification(String title, String body, String link, String packageName) {
        // Any failure while building or posting, such as a null NotificationManager, is caught and
        // logged, so a bad message drops its notification rather than crashing the service.
        try {
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.lock);
            Intent intent = createLaunchIntent(link, packageName);
            // The mask keeps the low 28 bits of the clock, giving a non-negative int; for example
            // 0x123456789 ms becomes 0x3456789. The same value is the PendingIntent request code,
            // so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
            int notificationId = (int) (System.currentTimeMillis() & 0xfffffffL);
            // Android 12 and later reject PendingIntents that carry neither the mutable nor the
            // immutable flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The channel created below uses the same id "gogoli"; from Android O on, a
            // notification is shown only on an existing channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "gogoli");
            builder.setSmallIcon(R.drawable.lock);
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating the channel before every notify is allowed, because creating one whose id
            // already exists adds no duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                        new NotificationChannel("gogoli", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(notificationId, builder.build());
        } catch (Exception ex) {
            Log.e("FirebaseMessaging", "Unable to show notification", ex);
        }
    }

    /**
     * Both inputs are trimmed, and blank values become null. An explicit package name wins, and
     * the link is parsed only when it is missing. For example, packageName "  " with link
     * "?id=com.foo.bar" yields the extra com.foo.bar. Each extra is added only when non-null.
     */
    public final Intent createLaunchIntent(String link, String packageName) {
        String explicitPackageName = null;
        if (link != null) {
            link = StringsKt.trim((CharSequence) link).toString();
            if (link.length() <= 0) {
                link = null;
            }
        }
        if (packageName != null) {
            explicitPackageName = StringsKt.trim((CharSequence) packageName).toString();
            if (explicitPackageName.length() <= 0) {
                explicitPackageName = null;
            }
        }
        // Without an explicit package name, try to read one from the link.
        if (explicitPackageName == null) {
            packageName = extractPackageName(link);
        } else {
            packageName = explicitPackageName;
        }
        Intent intent = new Intent(this, ActivityMain.class);
        // NEW_TASK is needed because a Service context starts the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (packageName != null) {
            intent.putExtra("packageName", packageName);
        }
        if (link != null) {
            intent.putExtra("link", link);
        }
        return intent;
    }

    /**
     * Returns null when the link is null, blank or unparsable, or holds no valid name. The id
     * query parameter is tried first. For "/store/app/com.foo.bar" there is no id, so the backward
     * scan finds "app" at index 1 and returns segment 2 after validation.
     */
    public final String extractPackageName(String link) {
        String packageName = null;
        if (link != null && !StringsKt.isBlank(link)) {
            Object outcome;
            try {
                Uri uri = Uri.parse(link);
                String queryParameter = uri.getQueryParameter("id");
                if (queryParameter == null || !isValidPackageName(queryParameter)) {
                    queryParameter = null;
                }
                if (queryParameter == null) {
                    // Fall back to the path segment that follows the last "app" segment.
                    List<String> pathSegments = uri.getPathSegments();
                    // The scan starts past the end and walks backwards, so the last "app" segment,
                    // matched ignoring case, is used. After previous() returns it, nextIndex()
                    // equals that segment's index.
                    ListIterator<String> iterator = pathSegments.listIterator(pathSegments.size());
                    int index;
                    while (true) {
                        if (!iterator.hasPrevious()) {
                            index = -1;
                            break;
                        }
                        if (StringsKt.equals(iterator.previous(), "app", true)) {
                            index = iterator.nextIndex();
                            break;
                        }
                    }
                    if (index >= 0) {
                        // getOrNull gives null when "app" is the final segment, avoiding an index
                        // error.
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
                packageName = (String) outcome;
            }
        }
        return packageName;
    }

    /**
     * Needs at least two dot-separated parts, each a letter followed by letters, digits or
     * underscores: com.foo matches, while foo and com.1foo do not.
     */
    public final boolean isValidPackageName(String packageName) {
        return new Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+").matches(packageName);
    }
}
