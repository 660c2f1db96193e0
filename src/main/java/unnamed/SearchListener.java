package unnamed;

/**
 * Receives the events of the toolbar's search view (YPYFragmentActivity.setupSearchView).
 */
public interface SearchListener {
    void onExpand();

    void onClose();

    /**
     * Gets the query text the search view reports.
     */
    void onQuerySubmit(String query);

    void onQueryChange(String query);
}
