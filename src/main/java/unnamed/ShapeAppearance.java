package unnamed;

/**
 * Four corner sizes, four corner treatments and four edges of a shape. CornerPathBuilder draws
 * every edge as a straight line.
 */
public final class ShapeAppearance {
    public final lf topRightCornerSize;
    public final lf bottomRightCornerSize;
    public final lf bottomLeftCornerSize;
    public final lf topLeftCornerSize;
    public final w80 topRightCorner;
    public final w80 bottomRightCorner;
    public final w80 bottomLeftCorner;
    public final w80 topLeftCorner;
    public final Object topEdge;
    public final Object rightEdge;
    public final Object bottomEdge;
    public final Object leftEdge;

    /** The same corner size, corner treatment and edge on every side. */
    public ShapeAppearance(lf cornerSize, w80 corner, Object edge) {
        topRightCornerSize = bottomRightCornerSize = bottomLeftCornerSize = topLeftCornerSize = cornerSize;
        topRightCorner = bottomRightCorner = bottomLeftCorner = topLeftCorner = corner;
        topEdge = rightEdge = bottomEdge = leftEdge = edge;
    }
}
