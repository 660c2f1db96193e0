package unnamed;

/**
 * Something with an associated label.
 */
public interface Labeled {
    /**
     * Returns the label for this object.
     */
    String getLabel();
}
