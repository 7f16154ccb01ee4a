package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.io.IOException;

/** A JSON value node. */
public abstract class ValueNode {
    public abstract JsonNodeType getNodeType();

    /** The token the node stands for. */
    public abstract JsonToken asToken();

    /** Writes the node through the generator. */
    public abstract void serialize(JsonGenerator generator, SerializerProvider provider) throws IOException;
}
