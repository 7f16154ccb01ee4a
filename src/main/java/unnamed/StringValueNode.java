package unnamed;

public final class StringValueNode extends ee0
{
    public final String value;

    /**
     * Shared instance for the empty string. fromString returns it for every empty input.
     */
    public static final StringValueNode EMPTY = new StringValueNode("");

    public StringValueNode(String value) { this.value = value; }

    /**
     * Null gives null, not a node. Empty input gives the shared EMPTY.
     */
    public static StringValueNode fromString(String value)
    {
        if (value == null) return null;

        if (value.isEmpty()) return EMPTY;

        return new StringValueNode(value);
    }

    @Override

    public final int f() {

        return 9;

    }

    @Override

    public final du g() {

        return du.VALUE_STRING;

    }

    @Override

    public final void a(as gen, u70 provider) {

        String str = this.value;

        // A null value takes a separate path from text.
        if (str == null) {

            gen.p();

        } else {

            gen.L(str);

        }

    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (obj instanceof StringValueNode) {
            // Equality is by string contents, which matches hashCode taking the hash of the same
            // value.
            return ((StringValueNode) obj).value.equals(this.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
