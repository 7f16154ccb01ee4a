package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.UncheckedIOException;

/** The JSON generator value nodes write themselves to; it hands on to Jackson's. */
public final class as {
    public final JsonGenerator generator;

    public as(JsonGenerator generator) {
        this.generator = generator;
    }

    /** Writes null. */
    public void p() {
        try {
            generator.writeNull();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a string. */
    public void L(String text) {
        try {
            generator.writeString(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes true or false. */
    public void j(boolean value) {
        try {
            generator.writeBoolean(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
