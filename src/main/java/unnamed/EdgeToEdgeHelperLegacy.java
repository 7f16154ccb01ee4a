package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * API 24 and 25: the navigation bar's icons cannot turn dark, so only the status bar goes
 * transparent; the navigation bar keeps a dark scrim.
 */
public final class EdgeToEdgeHelperLegacy extends EdgeToEdgeHelper {
    @Override
    public void setUp(BarAppearance statusBar, BarAppearance navigationBar, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(0x801B1B1B);
        view.setSystemUiVisibility(EdgeToEdgeHelper26.layoutFlags()
                | (statusBarIsDark ? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }
}
