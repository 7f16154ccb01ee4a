package unnamed;

import android.view.View;
import android.view.Window;

/**
 * API 29: as 28, without the contrast scrim the system would draw behind the transparent bars.
 */
public class EdgeToEdgeHelper29 extends EdgeToEdgeHelper28 {
    @Override
    public void setUp(BarAppearance statusBar, BarAppearance navigationBar, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        super.setUp(statusBar, navigationBar, window, view, statusBarIsDark, navigationBarIsDark);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
