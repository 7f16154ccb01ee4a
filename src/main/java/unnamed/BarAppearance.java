package unnamed;

/**
 * How a system bar is drawn when the page goes edge to edge: transparent over the page.
 */
public final class BarAppearance {
}
