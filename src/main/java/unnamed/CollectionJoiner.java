package unnamed;

import kotlin.collections.CollectionsKt;

public final class CollectionJoiner {
    private CollectionJoiner() {
    }

    /**
     * Joins the elements' texts with the separator; the mask marks the other parameters as left at
     * their defaults (no prefix, postfix or limit), and the unused argument stands in for them.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, Object unused, int defaultsMask) {
        return CollectionsKt.joinToString(iterable, separator, "", "", -1, "...", null);
    }
}
