/*
 * Declares a single getName method for types that expose a name string.
 */
package unnamed;

public interface Named {

    String getName();

}
