package unnamed;

import com.fasterxml.jackson.databind.introspect.AnnotatedClass;

/** A class as the mapper sees it, with its annotations. */
public final class ClassDescription {
    public final AnnotatedClass annotatedClass;

    public ClassDescription(AnnotatedClass annotatedClass) {
        this.annotatedClass = annotatedClass;
    }
}
