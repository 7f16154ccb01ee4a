package unnamed;

/** Takes the throwable a call ended with. */
public interface ThrowableHandler {
    void handle(Throwable t);
}
