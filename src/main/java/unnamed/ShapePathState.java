package unnamed;

import java.util.BitSet;

/**
 * The shadows recorded while a shape's path is built. Bits 0 to 3 of shadowFlags stand for the
 * corners and bits 4 to 7 for the edges; building a part's shadow clears its bit.
 */
public final class ShapePathState {
    public final BitSet shadowFlags = new BitSet(8);
    public final ShadowSegment[] cornerShadows = new ShadowSegment[4];
    public final ShadowSegment[] edgeShadows = new ShadowSegment[4];
}
