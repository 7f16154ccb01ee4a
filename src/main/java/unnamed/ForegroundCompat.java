package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import com.valvovik.app.connkeep.ConnKeepService;

public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    /** Puts the service in the foreground as a connected-device service (API 29+). */
    public static void startForegroundCompat(Service service, Notification notification) {
        service.startForeground(ConnKeepService.NOTIF_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
