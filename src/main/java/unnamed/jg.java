package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Sets whether the window's status bar (G) and navigation bar (F) are light, so that their icons
 * are drawn dark. One subclass per range of SDK levels.
 */
public abstract class jg {
    public final Window window;

    public jg(Window window) {
        this.window = window;
    }

    public abstract void G(boolean light);

    public abstract void F(boolean light);

    void setSystemUiFlag(boolean on, int flag) {
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? visibility | flag : visibility & ~flag);
    }

    void setAppearance(boolean on, int appearance) {
        window.getInsetsController().setSystemBarsAppearance(on ? appearance : 0, appearance);
    }
}
