/*
 * Sets the view's single insets listener, replacing any listener already on that view.
 */
package unnamed;

import android.view.View;

public final class ViewInsetsCompat {
    private ViewInsetsCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
