package unnamed;

import kotlin.ranges.IntProgression;

/**
 * An int progression from its first value towards an inclusive end by a step; e is the last value
 * that it reaches.
 */
public final class ep {
    public final int e;

    public ep(int first, int endInclusive, int step) {
        this.e = IntProgression.Companion.fromClosedRange(first, endInclusive, step).getLast();
    }
}
