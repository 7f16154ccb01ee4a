package unnamed;

/**
 * Marks the synthetic constructors; callers pass null.
 */
public final class DefaultConstructorMarker {
    private DefaultConstructorMarker() {
    }
}
