package unnamed;

import java.util.ArrayList;

/**
 * A source of the app's lists; one that keeps them stores a list under its cache index.
 */
public interface Repository {

    /**
     * Does nothing by default, so a source that keeps no lists need not override it.
     */
    default void storeList(int index, ArrayList<?> list) {
    }
}
