package unnamed;

/** A value a Handle's waiter resumes with. */
public class Node {
}
