package unnamed;

/** A JSON value node. */
public abstract class ee0 {
    /** The node's type number. */
    public abstract int f();

    /** The token the node stands for. */
    public abstract du g();

    /** Writes the node through the generator. */
    public abstract void a(as generator, u70 provider);
}
