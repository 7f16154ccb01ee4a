package unnamed;

/** A root name. */
public final class QualifiedName {
    public final String simpleName;

    private QualifiedName(String simpleName) {
        this.simpleName = simpleName;
    }

    public static QualifiedName of(String simpleName) {
        return new QualifiedName(simpleName);
    }
}
