package androidx.media;

/** A browse result that keeps what the service sends (Result's constructor is package-private). */
public class BrowseResult<T> extends MediaBrowserServiceCompat.Result<T> {
    public volatile boolean sent;
    public volatile T value;

    public BrowseResult() {
        super("test");
    }

    @Override
    void onResultSent(T result) {
        value = result;
        sent = true;
    }
}
