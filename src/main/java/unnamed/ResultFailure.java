package unnamed;

/**
 * The failed outcome of a call that was caught instead of thrown.
 */
public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
