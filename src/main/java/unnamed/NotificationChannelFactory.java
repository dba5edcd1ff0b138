package unnamed;

import android.app.NotificationChannel;

/** Call only on API 26 and later, where NotificationChannel exists. */
public final class NotificationChannelFactory {

    private NotificationChannelFactory() {
    }

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
