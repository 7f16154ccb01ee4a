package unnamed;

/**
 * The base of the text helpers.
 */
public abstract class TextBase {
}
