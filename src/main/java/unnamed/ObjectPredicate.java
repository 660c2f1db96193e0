/*
 * Single-method test that reports whether a given object matches.
 */
package unnamed;

public interface ObjectPredicate {

  boolean matches(Object o);
}
