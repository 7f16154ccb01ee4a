package unnamed;

/** The one value a resumed action returns. */
public final class rd0 {
    public static final rd0 a = new rd0();

    private rd0() {
    }
}
