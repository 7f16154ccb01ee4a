// Stand-in for Tauri's Android library (not served): one command call from the page, with its
// raw arguments, the mapper that reads them and the reply that goes back to the page.
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Invoke {

    /** Carries a reply to the page: resolved with data, or rejected with an error. */
    public interface Sender {
        void send(boolean resolved, String json);
    }

    /** Reads the raw argument JSON into an @InvokeArg class. */
    public static final class ArgMapper {
        private final ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        public Object g(Class<?> type, String json) {
            try {
                return mapper.readValue(json, type);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }

    /** The raw argument JSON. */
    public final String c;
    public final ArgMapper d = new ArgMapper();
    private final Sender sender;

    public Invoke(String args, Sender sender) {
        this.c = args == null ? "{}" : args;
        this.sender = sender;
    }

    public Object a(Class<?> type) {
        return d.g(type, c);
    }

    public void resolve(JSObject data) {
        sender.send(true, data == null ? "null" : data.toString());
    }

    public void resolve() {
        resolve(null);
    }

    public void c() {
        resolve(null);
    }

    public void d(JSObject data) {
        resolve(data);
    }

    public void reject(String code, String message) {
        sender.send(false, new JSObject().put("code", code).put("message", message).toString());
    }

    public void b(String code, String message) {
        reject(code, message);
    }
}
