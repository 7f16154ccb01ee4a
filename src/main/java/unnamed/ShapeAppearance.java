package unnamed;

/**
 * Four corner sizes, four corner treatments and four edges of a shape. CornerPathBuilder draws
 * every edge as a straight line.
 */
public final class ShapeAppearance {
    public final CornerSize topRightCornerSize;
    public final CornerSize bottomRightCornerSize;
    public final CornerSize bottomLeftCornerSize;
    public final CornerSize topLeftCornerSize;
    public final CornerTreatment topRightCorner;
    public final CornerTreatment bottomRightCorner;
    public final CornerTreatment bottomLeftCorner;
    public final CornerTreatment topLeftCorner;
    public final Object topEdge;
    public final Object rightEdge;
    public final Object bottomEdge;
    public final Object leftEdge;

    /** The same corner size, corner treatment and edge on every side. */
    public ShapeAppearance(CornerSize cornerSize, CornerTreatment corner, Object edge) {
        topRightCornerSize = bottomRightCornerSize = bottomLeftCornerSize = topLeftCornerSize = cornerSize;
        topRightCorner = bottomRightCorner = bottomLeftCorner = topLeftCorner = corner;
        topEdge = rightEdge = bottomEdge = leftEdge = edge;
    }
}
