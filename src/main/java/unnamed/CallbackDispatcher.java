package unnamed;

/**
 * kind picks the action run on resume. Every kind returns the same shared rd0.a value.
 */
public final class CallbackDispatcher implements Continuation2 {
    public final int kind;
    public final Object owner;

    /**
     * This constructor always selects kind 1. The value argument is not stored.
     */
    public CallbackDispatcher(Handle owner, Node value) {
        this.kind = 1;
        this.owner = owner;
    }

    public CallbackDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public final Object dispatchResume(Throwable t, Object p1, Object p2) {
        final int kind = this.kind;
        final rd0 result = rd0.a;
        Object owner = this.owner;
        switch (kind) {
            case 0: {
                f owner1 = (f) owner;
                of p3 = (of) p2;
                owner1.g(t);
                return result;
            }
            case 1: {
                    Handle owner1 = (Handle) owner;
                    rd0 ignore = (rd0) p1;
                    of p3 = (of) p2;
                    // The owner field is cleared before release, so release never sees the old
                    // owner still set.
                    Handle.ownerUpdater.set(owner1, null);
                    owner1.release(null);
                    return result;
            }
            // Any kind other than 0 or 1 runs this branch.
            default: {
                i70 owner1 = (i70) owner;
                rd0 ignore = (rd0) p1;
                of p3 = (of) p2;
                owner1.b();
                return result;
            }
        }
    }
}
