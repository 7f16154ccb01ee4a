package unnamed;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;

/** A mapper's settings; they hand on to Jackson's. */
public final class MapperSettings {
    public final MapperConfig<?> config;

    public MapperSettings(MapperConfig<?> config) {
        this.config = config;
    }

    public ClassDescription describeClass(Class<?> type) {
        return new ClassDescription(config.introspectClassAnnotations(type).getClassInfo());
    }

    public Introspector getIntrospector() {
        return new Introspector(config.getAnnotationIntrospector());
    }

    /** Reads names from a class's annotations. */
    public static final class Introspector {
        private final AnnotationIntrospector annotations;

        Introspector(AnnotationIntrospector annotations) {
            this.annotations = annotations;
        }

        /** The declared root name (@JsonRootName), or null. */
        public QualifiedName findRootName(AnnotatedClass annotatedClass) {
            PropertyName name = annotations.findRootName(annotatedClass);
            return name == null ? null : QualifiedName.of(name.getSimpleName());
        }
    }
}
