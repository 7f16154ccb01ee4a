package unnamed;

/**
 * Receives a yes-or-no answer, such as a permission result.
 */
public interface BooleanCallback {
    void resolve(boolean value);
}
