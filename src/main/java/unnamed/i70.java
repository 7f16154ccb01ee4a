package unnamed;

/** An action to run. */
public interface i70 {
    void b();
}
