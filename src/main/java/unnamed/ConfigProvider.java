package unnamed;

/** Gives a ConfigHolder its configuration. */
public interface ConfigProvider {
}
