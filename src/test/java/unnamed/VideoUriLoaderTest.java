/*
 * Registers VideoUriLoader.Factory in a fresh Glide Registry and checks which requests the
 * resulting loader accepts. For a MediaStore video URI at 96x96 it builds load data keyed by the
 * URI with a ThumbFetcher; it gives null at 1024x768 or when a target frame of 5000 is set, and an
 * images URI finds no loader at all. tearDown resets Glide's global instance between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoUriLoaderTest {

    private static final Uri VIDEO = Uri.parse("content://media/external/video/media/7");

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void registeredLoaderFetchesThumbnailsOfMediaStoreVideosOnly() {
        // A new Registry holds only what is appended here, so the single loader found for the
        // video URI must be VideoUriLoader's.
        Registry registry = new Registry();
        registry.append(Uri.class, InputStream.class, new VideoUriLoader.Factory(RuntimeEnvironment.getApplication()));
        List<ModelLoader<Uri, ?>> loaders = registry.getModelLoaders(VIDEO);
        assertEquals(1, loaders.size());
        ModelLoader<Uri, ?> loader = loaders.get(0);

        ModelLoader.LoadData<?> data = loader.buildLoadData(VIDEO, 96, 96, new Options());
        assertEquals(new ObjectKey(VIDEO), data.sourceKey);
        assertTrue(data.fetcher instanceof ThumbFetcher);

        // Null rather than an exception, so the request is declined at this size instead of
        // failing.
        assertNull(loader.buildLoadData(VIDEO, 1024, 768, new Options()));
        Options laterFrame = new Options().set(VideoDecoder.TARGET_FRAME, 5000L);
        assertNull(loader.buildLoadData(VIDEO, 96, 96, laterFrame));
        // The loader does not take an images URI, and no other loader is registered, so the
        // registry throws NoModelLoaderAvailableException.
        assertThrows(Registry.NoModelLoaderAvailableException.class,
                () -> registry.getModelLoaders(Uri.parse("content://media/external/images/media/7")));
    }
}
