/*
 * Starts a PulseApiServer on a data directory with a fixed key and builds the base URL that tests
 * pass to PulseApi. onlineContext writes a temporary zip holding only assets/config.json, which
 * names that URL and the same key, and returns a context whose getAssets reads from that zip, so
 * code that loads its config reaches the local server.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.PulseApiServer;

/**
 * Test helper: the stand-in API server on the bundled assets, and an app context whose
 * config.json is the online app pointing at it.
 */
final class StubApi {

    static final String KEY = "test-key";

    private StubApi() {
    }

    static PulseApiServer start(String dataDir) throws IOException {
        // The port is not fixed here, since 0 is passed; url reads the real one back through
        // getPort.
        return new PulseApiServer(0, dataDir, KEY);
    }

    static String url(PulseApiServer server) {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    static Context onlineContext(PulseApiServer server) throws IOException {
        File apk = File.createTempFile("config", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/config.json"));
            out.write(("{\"status\": 200, \"data\": [{\"url_end_point\": \"" + url(server) + "\", \"api_key\": \""
                    + KEY + "\", \"cache_expiration\": 0, \"is_online_app\": true}]}").getBytes(StandardCharsets.UTF_8));
        }
        // The wrapper returns this manager in place of the application's own, so asset reads
        // through the returned context go to the temporary zip.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
