package unnamed;

/**
 * A deferred action: dialog buttons, loading states and play requests run it.
 */
public interface ActionCallback {
    /**
     * Called when the deferred action is due. It takes no argument and returns no result.
     */
    void onAction();
}
