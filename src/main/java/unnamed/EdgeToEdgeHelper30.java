/*
 * setUp stops the decor fitting the system windows, makes both bars transparent without contrast
 * scrims, and picks the icon appearance from the two dark flags. adjustCutoutMode separately lets
 * content enter cutouts.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * API 30 and up: the window stops fitting the system bars and its insets controller sets the
 * icons' color; the page extends into cutouts on every edge.
 */
public final class EdgeToEdgeHelper30 extends EdgeToEdgeHelper {
    @Override
    public void setUp(BarAppearance statusBar, BarAppearance navigationBar, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
        // The mask names both light bits, so setSystemBarsAppearance clears whichever one
        // appearance leaves out. For example, a dark status bar over a light navigation bar yields
        // only APPEARANCE_LIGHT_NAVIGATION_BARS.
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        int appearance = (statusBarIsDark ? 0 : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                | (navigationBarIsDark ? 0 : WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        window.getInsetsController().setSystemBarsAppearance(appearance, light);
    }

    @Override
    public void adjustCutoutMode(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
