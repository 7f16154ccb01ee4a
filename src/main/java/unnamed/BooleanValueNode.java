package unnamed;

public final class BooleanValueNode extends ee0 {
    /**
     * TRUE and FALSE are shared instances, but equals compares by value, so other instances with
     * the same value are equal to them.
     */
    public static final BooleanValueNode TRUE;

    public static final BooleanValueNode FALSE;

    public final boolean value;

    static {

        TRUE = new BooleanValueNode(true);

        FALSE = new BooleanValueNode(false);

    }

    public BooleanValueNode(boolean value) {
        this.value = value;
    }

    @Override
    public final void a(as jsonGenerator, u70 serializerProvider) {
        jsonGenerator.j(this.value);
    }

    @Override
    public final boolean equals(Object object) {
        return object == this || (object != null && (object instanceof BooleanValueNode) && this.value == ((BooleanValueNode) object).value);
    }

    @Override
    public final int f() {
        return 3;
    }

    @Override
    public final du g() {
        return this.value ? du.VALUE_TRUE : du.VALUE_FALSE;
    }

    @Override
    public final int hashCode() {
        // Derived only from value, which keeps it consistent with equals: true gives 3, false
        // gives 1.
        return this.value ? 3 : 1;
    }
}
