package unnamed;

/**
 * Reached only when a notification is given actions, which the app never builds.
 */
public final class ActionsNotSupported {
    private ActionsNotSupported() {
    }

    public static void fail() {
        throw new UnsupportedOperationException("notification actions are not supported");
    }
}
