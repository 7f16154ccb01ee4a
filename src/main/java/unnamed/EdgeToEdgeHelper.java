package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Lets the page draw behind the system bars; each API level has its own way.
 */
public abstract class EdgeToEdgeHelper {
    public abstract void setUp(BarAppearance statusBar, BarAppearance navigationBar, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark);

    /** Before API 28 there is no display cutout to lay out around. */
    public void adjustCutoutMode(Window window) {
    }
}
