package unnamed;

import com.fasterxml.jackson.databind.util.internal.PrivateMaxEntriesMap;

import java.io.Serializable;

/**
 * A concurrent map that holds at most the builder's maximum number of entries, dropping the least
 * recently used first; it hands on to Jackson's bounded map.
 */
public final class BoundedConcurrentMap implements Serializable {
    private final PrivateMaxEntriesMap<Object, Object> entries;

    public BoundedConcurrentMap(BoundedMapBuilder builder) {
        entries = new PrivateMaxEntriesMap.Builder<Object, Object>()
                .initialCapacity(builder.initialCapacity)
                .maximumCapacity(builder.maximumCapacity)
                .concurrencyLevel(builder.concurrencyLevel)
                .build();
    }

    public Object get(Object key) {
        return entries.get(key);
    }

    /** Stores value under key, or only when key is absent; returns the value stored before. */
    public Object putEntry(Object key, Object value, boolean onlyIfAbsent) {
        return onlyIfAbsent ? entries.putIfAbsent(key, value) : entries.put(key, value);
    }
}
