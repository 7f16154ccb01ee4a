package unnamed;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;

public final class ArrayHelper {
    private ArrayHelper() {
    }

    /** The elements that are not null, in order. */
    public static <T> ArrayList<T> filterNotNull(T[] elements) {
        return ArraysKt.filterNotNullTo(elements, new ArrayList<>());
    }
}
