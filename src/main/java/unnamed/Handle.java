package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/** A lock handle: owner is who holds it, release unlocks it (kotlinx's Mutex does the work). */
public class Handle {
    public static final AtomicReferenceFieldUpdater<Handle, Object> ownerUpdater =
            AtomicReferenceFieldUpdater.newUpdater(Handle.class, Object.class, "owner");

    public volatile Object owner;
    public final Mutex mutex = MutexKt.Mutex(false);

    /** Unlocks; a non-null owner must be the one that locked. */
    public void release(Object owner) {
        mutex.unlock(owner);
    }
}
