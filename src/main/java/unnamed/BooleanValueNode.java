/*
 * Represents a JSON boolean as a Jackson value node. It writes its flag through the generator,
 * reports the BOOLEAN node type and the matching true or false token, and compares by flag, so two
 * nodes with the same flag are equal. The shared TRUE and FALSE instances are built once in the
 * static initializer.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.IOException;

public final class BooleanValueNode extends ValueNode {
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
    public final void serialize(JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeBoolean(this.value);
    }

    @Override
    public final boolean equals(Object object) {
        return object == this || (object != null && (object instanceof BooleanValueNode) && this.value == ((BooleanValueNode) object).value);
    }

    @Override
    public final JsonNodeType getNodeType() {
        return JsonNodeType.BOOLEAN;
    }

    @Override
    public final JsonToken asToken() {
        return this.value ? JsonToken.VALUE_TRUE : JsonToken.VALUE_FALSE;
    }

    @Override
    public final int hashCode() {
        // Each flag gets its own fixed hash, which keeps hashCode consistent with equals because
        // equals compares only the flag.
        return this.value ? 3 : 1;
    }
}
