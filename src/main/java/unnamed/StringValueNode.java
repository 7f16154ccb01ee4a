/*
 * Wraps a Java string as a Jackson JSON value node. It writes through the generator, reports the
 * STRING node type and VALUE_STRING token, and compares by content. fromString maps null to null
 * and every empty string to the single shared EMPTY instance.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.IOException;

public final class StringValueNode extends ValueNode
{
    public final String value;

    public static final StringValueNode EMPTY = new StringValueNode("");

    public StringValueNode(String value) { this.value = value; }

    /**
     * Callers must handle the null result; each non-empty string gets a new node.
     */
    public static StringValueNode fromString(String value)
    {
        if (value == null) return null;

        if (value.isEmpty()) return EMPTY;

        return new StringValueNode(value);
    }

    @Override

    public final JsonNodeType getNodeType() {

        return JsonNodeType.STRING;

    }

    @Override

    public final JsonToken asToken() {

        return JsonToken.VALUE_STRING;

    }

    @Override

    public final void serialize(JsonGenerator gen, SerializerProvider provider) throws IOException {

        String str = this.value;

        // A node constructed directly with null is written as JSON null.
        if (str == null) {

            gen.writeNull();

        } else {

            gen.writeString(str);

        }

    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (obj instanceof StringValueNode) {
            // Equality depends only on the text, so distinct nodes holding equal strings are
            // equal.
            return ((StringValueNode) obj).value.equals(this.value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
