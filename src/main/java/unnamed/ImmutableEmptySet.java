package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class ImmutableEmptySet {
    /** The shared read-only empty set. */
    public static final Set INSTANCE = SetsKt.emptySet();

    private ImmutableEmptySet() {
    }
}
