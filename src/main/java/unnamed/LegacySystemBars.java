package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Before SDK 26: a light status bar through the system UI flag; the navigation bar has no light
 * mode.
 */
public class LegacySystemBars extends SystemBars {
    public LegacySystemBars(Window window) {
        super(window);
    }

    @Override
    public void setAppearanceLightStatusBars(boolean light) {
        setSystemUiFlag(light, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void setAppearanceLightNavigationBars(boolean light) {
    }
}
