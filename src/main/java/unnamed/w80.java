package unnamed;

import kotlin.text.CharsKt;

public class w80 {
    /** Compares two characters, optionally ignoring case. */
    public static boolean g(char first, char second, boolean ignoreCase) {
        return CharsKt.equals(first, second, ignoreCase);
    }

    /**
     * A rounded corner of the given size in the corner's frame: the corner point is the origin and
     * the shape lies towards +x and +y. The arc starts on the y axis and turns through angle
     * degrees (90 reaches the x axis).
     */
    public void j(ShapeEdgePath path, float angle, float size) {
        path.reset(size, 180f, angle);
        path.addArc(0f, 0f, 2f * size, 2f * size, 180f, angle);
    }
}
