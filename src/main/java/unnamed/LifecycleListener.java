/*
 * Receives each step of an activity's lifecycle, from creation to destruction, one method per
 * step, each with the host that moved.
 */
package unnamed;

public interface LifecycleListener {
    void onCreate(LifecycleHost owner);

    void onStart(LifecycleHost owner);

    void onResume(LifecycleHost owner);

    void onPause(LifecycleHost owner);

    void onStop(LifecycleHost owner);

    void onDestroy(LifecycleHost owner);
}
