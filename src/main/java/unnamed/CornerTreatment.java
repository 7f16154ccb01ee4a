package unnamed;

public class CornerTreatment {
    /**
     * A rounded corner of the given size in the corner's frame: the corner point is the origin and
     * the shape lies towards +x and +y. The arc starts on the y axis and turns through angle
     * degrees (90 reaches the x axis).
     */
    public void getCornerPath(ShapeEdgePath path, float angle, float size) {
        path.reset(size, 180f, angle);
        path.addArc(0f, 0f, 2f * size, 2f * size, 180f, angle);
    }
}
