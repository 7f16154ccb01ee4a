/*
 * A lifecycle listener that reacts only to the create event, calling Rust.onFirstActivityCreate
 * and then Rust.onFirstActivityCreateWry in that order; every other callback does nothing. One
 * shared INSTANCE is provided and holds no state, so a host can register that single object
 * instead of building new ones.
 */
package com.valvovik.app;

import unnamed.LifecycleHost;
import unnamed.LifecycleListener;

public final class WryLifecycleObserver implements LifecycleListener {
    public static final WryLifecycleObserver INSTANCE = new WryLifecycleObserver();

    @Override  // unnamed.LifecycleListener
    public void onStart(LifecycleHost owner) {
    }

    @Override  // unnamed.LifecycleListener
    public void onResume(LifecycleHost owner) {
    }

    @Override  // unnamed.LifecycleListener
    public void onPause(LifecycleHost owner) {
    }

    @Override  // unnamed.LifecycleListener
    public void onStop(LifecycleHost owner) {
    }

    @Override  // unnamed.LifecycleListener
    public void onDestroy(LifecycleHost owner) {
    }

    @Override  // unnamed.LifecycleListener
    public void onCreate(LifecycleHost owner) {
        Rust.onFirstActivityCreate();
        Rust.onFirstActivityCreateWry();
    }
}
