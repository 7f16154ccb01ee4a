package unnamed;

/**
 * An emoji font configuration: the loader that fetches the font from the device's provider.
 */
public final class vl {
    public final FontMetadataLoader a;

    public vl(FontMetadataLoader a) {
        this.a = a;
    }
}
