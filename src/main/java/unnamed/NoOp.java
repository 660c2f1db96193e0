package unnamed;

/**
 * Holds a single empty static method.
 */
public final class NoOp {
  /**
   * Does nothing.
   */
  public static void noOp() {}
}
