/*
 * Static wrappers for Notification.Builder calls that need API 26. Each takes a builder, applies
 * one setting and returns the same builder, so calls can be chained.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

import com.valvovik.app.connkeep.ConnKeepService;

/**
 * The API 26 builder calls, each setting the value a fresh compat builder holds.
 */
public final class NotificationBuilderCompat {
    private NotificationBuilderCompat() {
    }

    public static Notification.Builder createBuilder(Context context) {
        // From API 26 every notification must name a channel; builders made here always use
        // ConnKeepService's channel.
        return new Notification.Builder(context, ConnKeepService.CHANNEL_ID);
    }

    public static Notification.Builder setBadgeIconType(Notification.Builder builder) {
        // BADGE_ICON_NONE means the launcher badge shows no icon for this notification.
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static Notification.Builder setSettingsText(Notification.Builder builder) {
        // Null means the notification has no settings text.
        return builder.setSettingsText(null);
    }

    public static Notification.Builder setShortcutId(Notification.Builder builder) {
        // Null means the notification is tied to no shortcut.
        return builder.setShortcutId(null);
    }

    /** 0 means no timeout. */
    public static Notification.Builder setTimeoutAfter(Notification.Builder builder) {
        return builder.setTimeoutAfter(0);
    }

    public static Notification.Builder setGroupAlertBehavior(Notification.Builder builder, int behavior) {
        // The behavior is passed through unchanged, so the caller picks one of Notification's
        // GROUP_ALERT_ constants.
        return builder.setGroupAlertBehavior(behavior);
    }
}
