package unnamed;

/** Takes the throwable a call ended with. */
public interface f {
    void g(Throwable t);
}
