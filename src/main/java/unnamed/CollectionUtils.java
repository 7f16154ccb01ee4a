package unnamed;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static String joinToString(Iterable iterable, CharSequence separator, Object unused, int defaultsMask) {
        return CollectionJoiner.joinToString(iterable, separator, unused, defaultsMask);
    }
}
