/*
 * Holds a fixed ConfigProvider alongside a Config that starts null.
 */
package unnamed;

public final class ConfigHolder {

    public final ConfigProvider provider;

    public Config config;

    public ConfigHolder(ConfigProvider provider) {
        this.provider = provider;
    }

}
