/*
 * Each setter maps its bar to the insets controller's light appearance bit and passes the value
 * straight on. Extending SystemBars directly means no system UI flag is touched.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * SDK 35 on: the insets controller's appearance only.
 */
public class Api35SystemBars extends SystemBars {
    public Api35SystemBars(Window window) {
        super(window);
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        setAppearance(light, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        setAppearance(light, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
