// Stand-in for Tauri's Android library (not served): one command call from the page, with its
// raw arguments and the reply that goes back to the page.
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Invoke {

    /** Carries a reply to the page: resolved with data, or rejected with an error. */
    public interface Sender {
        void send(boolean resolved, String json);
    }

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The raw argument JSON. */
    private final String args;
    private final Sender sender;

    public Invoke(String args, Sender sender) {
        this.args = args == null ? "{}" : args;
        this.sender = sender;
    }

    /** Reads the raw argument JSON into an @InvokeArg class. */
    public <T> T parseArgs(Class<T> type) {
        try {
            return mapper.readValue(args, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void resolve(JSObject data) {
        sender.send(true, data == null ? "null" : data.toString());
    }

    public void resolve() {
        resolve(null);
    }

    public void reject(String code, String message) {
        sender.send(false, new JSObject().put("code", code).put("message", message).toString());
    }
}
