package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.valvovik.app.MainActivity;

/**
 * Takes the status bar's height, in CSS pixels, from the window insets and hands it to the page.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int top = Build.VERSION.SDK_INT >= 30
                ? insets.getInsets(WindowInsets.Type.statusBars()).top
                : insets.getSystemWindowInsetTop();
        activity.statusBarHeight = top / view.getResources().getDisplayMetrics().density;
        activity.applyStatusBarHeight();
        return insets;
    }
}
