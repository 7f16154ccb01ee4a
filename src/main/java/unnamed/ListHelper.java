package unnamed;

import java.util.List;

public final class ListHelper {
    private ListHelper() {
    }

    public static List asList(Object[] elements) {
        return ArrayLists.asList(elements);
    }
}
