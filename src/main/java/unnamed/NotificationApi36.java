package unnamed;

import android.app.Notification;

/**
 * The API 36 builder calls, each setting the value a fresh compat builder holds: no request to be
 * promoted, no short critical text. The build's android.jar predates API 36, so they are looked up
 * by name.
 */
public final class NotificationApi36 {
    private NotificationApi36() {
    }

    public static void apply(Notification.Builder builder) {
        try {
            Notification.Builder.class.getMethod("setRequestPromotedOngoing", boolean.class).invoke(builder, false);
            Notification.Builder.class.getMethod("setShortCriticalText", String.class).invoke(builder, (Object) null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
