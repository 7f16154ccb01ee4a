package unnamed;

/** Receives the shadows of the paths that CornerPathBuilder builds. */
public class ShapePathProvider {
    public final ShapePathState shapeState = new ShapePathState();
}
