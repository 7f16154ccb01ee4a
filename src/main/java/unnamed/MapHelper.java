package unnamed;

import kotlin.collections.MapsKt;

public final class MapHelper {
    private MapHelper() {
    }

    /** A hash table capacity that holds the expected number of entries without resizing. */
    public static int hashCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
