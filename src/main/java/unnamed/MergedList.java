package unnamed;

import java.util.LinkedHashSet;

/**
 * Merges lists in order, keeping the first of equal entries.
 */
public final class MergedList<E> extends LinkedHashSet<E> {
    public MergedList(int capacity) {
        super(capacity);
    }
}
