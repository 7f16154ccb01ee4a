package unnamed;

import android.view.View;

/**
 * The overlay shown above the page, if any; while it shows, Back closes it.
 */
public final class OverlayState {
    public static volatile boolean showing;
    public static volatile View view;

    private OverlayState() {
    }
}
