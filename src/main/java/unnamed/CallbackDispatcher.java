/*
 * Adapts one of three callbacks to a Kotlin function that takes a throwable, a value and a
 * coroutine context, choosing by the kind fixed at construction. Kind 0 passes the throwable to a
 * handler, kind 1 clears a handle's owner and releases it, and any other kind runs a no-argument
 * action.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

/**
 * kind picks the action run on resume. Every kind returns Unit.
 */
public final class CallbackDispatcher implements Function3<Throwable, Object, CoroutineContext, Unit> {
    public final int kind;
    public final Object owner;

    /**
     * Fixes kind 1, so invoke casts owner to Handle.
     */
    public CallbackDispatcher(Handle owner, Node value) {
        this.kind = 1;
        this.owner = owner;
    }

    public CallbackDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Throwable t, Object value, CoroutineContext context) {
        final int kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0: {
                ThrowableHandler handler = (ThrowableHandler) owner;
                handler.handle(t);
                return Unit.INSTANCE;
            }
            case 1: {
                    Handle handle = (Handle) owner;
                    // The owner field is cleared before release runs.
                    Handle.ownerUpdater.set(handle, null);
                    handle.release(null);
                    return Unit.INSTANCE;
            }
            default: {
                Action action = (Action) owner;
                action.run();
                return Unit.INSTANCE;
            }
        }
    }
}
