package unnamed;

/** An action run when a suspended call resumes. */
public interface Continuation2 {
}
