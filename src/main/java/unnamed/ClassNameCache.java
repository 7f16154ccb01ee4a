package unnamed;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.type.ClassKey;

import java.io.Serializable;

/**
 * Caches the root name resolved for each class in a bounded concurrent map.
 */
public final class ClassNameCache implements Serializable {

    /**
     * Either the bounded map itself or a nested cache that owns it.
     */
    public transient Serializable map;

    /**
     * Rejects a negative initialEntries or maxEntries with IllegalArgumentException; the defaults
     * set first are then overwritten, and concurrency is fixed at 4.
     */
    public ClassNameCache(int initialEntries, int maxEntries) {
        BoundedMapBuilder builder = new BoundedMapBuilder();
        builder.maximumCapacity = -1L;
        builder.initialCapacity = 16;
        builder.concurrencyLevel = 16;
        if (initialEntries < 0) {
            throw new IllegalArgumentException();
        }
        builder.initialCapacity = initialEntries;
        long capacity = maxEntries;
        if (capacity < 0L) {
            throw new IllegalArgumentException();
        }
        builder.maximumCapacity = capacity;
        builder.concurrencyLevel = 4;
        if (capacity < 0L) {
            throw new IllegalStateException();
        }
        map = new BoundedConcurrentMap(builder);
    }

    /**
     * Returns the cached root name of the given class, resolving and storing it on first use.
     * Falls back to the class's simple name when no usable name is declared.
     */
    public PropertyName findRootName(Class type, MapperConfig<?> config) {
        ClassKey key = new ClassKey(type);
        // This method expects map to hold a nested ClassNameCache, and reads and writes that inner
        // cache's bounded map.
        ClassNameCache names = (ClassNameCache) this.map;
        PropertyName cached = (PropertyName) ((BoundedConcurrentMap) names.map).get(key);
        if (cached != null) {
            return cached;
        }
        // Get and put are not atomic, so concurrent misses for one class may each resolve the
        // name; the later store wins.
        BeanDescription description = config.introspectClassAnnotations(type);
        PropertyName name = config.getAnnotationIntrospector().findRootName(description.getClassInfo());
        // An empty declared name counts as absent; anonymous classes also yield an empty simple
        // name.
        if (name == null || !name.hasSimpleName()) {
            name = PropertyName.construct(type.getSimpleName());
        }
        ((BoundedConcurrentMap) names.map).putEntry(key, name, false);
        return name;
    }

    /**
     * Sets map to a nested cache that owns a bounded map of 20 initial and 200 most entries, as
     * findRootName expects. map is transient, so it is null again after deserialization.
     */
    public ClassNameCache() {
        map = new ClassNameCache(20, 200);
    }

}
