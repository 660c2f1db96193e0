package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the body of an HTTP GET; throws on a connection failure or an error status.
 */
public final class HttpStreamOpener {

    private static final int TIMEOUT_MS = 15000;

    private HttpStreamOpener() {
    }

    /**
     * Each of connect and read may wait up to TIMEOUT_MS (15 s). The read limit also applies to
     * every read of the returned stream.
     */
    public static InputStream open(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // HttpURLConnection follows redirects only within the same protocol, so a redirect from
        // http to https is not followed.
        connection.setInstanceFollowRedirects(true);
        // Closing the returned stream is the caller's job. An error status throws here instead of
        // returning a body.
        return connection.getInputStream();
    }
}
