/*
 * Single-method interface whose initialize takes and returns nothing.
 */
package unnamed;

public interface Initializer {

    void initialize();
}
