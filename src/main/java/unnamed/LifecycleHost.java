package unnamed;

/**
 * What a lifecycle listener is told about: the activity whose lifecycle moved.
 */
public interface LifecycleHost {
}
