package unnamed;

import android.app.Notification;

/**
 * The API 29 builder calls, each setting the value a fresh compat builder holds.
 */
public final class NotificationApi29 {
    private NotificationApi29() {
    }

    public static Notification.Builder setAllowSystemGeneratedContextualActions(Notification.Builder builder) {
        return builder.setAllowSystemGeneratedContextualActions(true);
    }

    /** No bubble. */
    public static Notification.Builder setBubbleMetadata(Notification.Builder builder) {
        return builder.setBubbleMetadata(null);
    }
}
