package unnamed;

/** Settings for a BoundedConcurrentMap. */
public final class BoundedMapBuilder {
    public long maximumCapacity;
    public int initialCapacity;
    public int concurrencyLevel;
}
