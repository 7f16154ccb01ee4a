/*
 * Each setter first calls the parent, which applies the inherited system UI flag for that bar. It
 * then sets the matching insets controller appearance bit from the same light value.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * SDK 30 to 34: the insets controller's appearance, with the older flags kept in step.
 */
public class Api30SystemBars extends Api26SystemBars {
    public Api30SystemBars(Window window) {
        super(window);
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        super.setAppearanceLightStatusBars(light);
        setAppearance(light, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        super.setAppearanceLightNavigationBars(light);
        setAppearance(light, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
