package unnamed;

import android.view.View;
import android.view.Window;

/**
 * SDK 26 to 29: both bars through the system UI flags.
 */
public class Api26SystemBars extends LegacySystemBars {
    public Api26SystemBars(Window window) {
        super(window);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
        setSystemUiFlag(light, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
