package unnamed;

/**
 * An emoji font configuration: the loader that fetches the font from the device's provider.
 */
public final class FontRequestEmojiCompatConfig {
    public final FontMetadataLoader metadataLoader;

    public FontRequestEmojiCompatConfig(FontMetadataLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
