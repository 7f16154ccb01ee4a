package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * API 26 and 27: both bars go transparent, and their icons turn dark over a light page.
 */
public class EdgeToEdgeHelper26 extends EdgeToEdgeHelper {
    /** The page is laid out as if neither bar were there. */
    static int layoutFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    }

    @Override
    public void setUp(BarAppearance statusBar, BarAppearance navigationBar, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        view.setSystemUiVisibility(layoutFlags()
                | (statusBarIsDark ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                | (navigationBarIsDark ? 0 : View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR));
    }
}
