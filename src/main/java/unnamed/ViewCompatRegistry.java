package unnamed;

import java.util.WeakHashMap;

/**
 * Per-view state that lives only as long as its view.
 */
public final class ViewCompatRegistry {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewCompatRegistry() {
    }
}
