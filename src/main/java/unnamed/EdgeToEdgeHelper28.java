package unnamed;

import android.view.Window;
import android.view.WindowManager;

/**
 * API 28: as 26, and the page also extends into a cutout on the short edges.
 */
public class EdgeToEdgeHelper28 extends EdgeToEdgeHelper26 {
    @Override
    public void adjustCutoutMode(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
