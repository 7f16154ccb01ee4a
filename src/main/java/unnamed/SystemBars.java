package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Sets whether the window's status bar and navigation bar are light, so that their icons
 * are drawn dark. One subclass per range of SDK levels.
 */
public abstract class SystemBars {
    public final Window window;

    public SystemBars(Window window) {
        this.window = window;
    }

    public abstract void setAppearanceLightStatusBars(boolean light);

    public abstract void setAppearanceLightNavigationBars(boolean light);

    void setSystemUiFlag(boolean on, int flag) {
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? visibility | flag : visibility & ~flag);
    }

    void setAppearance(boolean on, int appearance) {
        window.getInsetsController().setSystemBarsAppearance(on ? appearance : 0, appearance);
    }
}
