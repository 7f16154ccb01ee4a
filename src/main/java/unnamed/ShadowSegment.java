package unnamed;

/** The shadow of one corner or edge of a shape's outline. */
public abstract class ShadowSegment {
}
