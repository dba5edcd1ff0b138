package unnamed;

/**
 * Called before the first use of NotificationChannelFactory on API 26 and later. The channel
 * classes are only named in this package, so the service itself loads on older Android; there is
 * nothing to set up.
 */
public final class NotificationChannelSupport {

    private NotificationChannelSupport() {
    }

    public static void ensureLoaded() {
    }
}
