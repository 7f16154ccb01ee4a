package unnamed;

/**
 * Colors used when the page is drawn behind the system bars.
 */
public final class EdgeToEdgeColors {
    /** The light scrim behind a navigation bar: white at 90% opacity. */
    public static final int defaultScrim = 0xE6FFFFFF;

    private EdgeToEdgeColors() {
    }
}
