/*
 * Glide model loader that serves thumbnails for MediaStore video URIs. It claims only such URIs,
 * and for each load it hands back a MediaStore thumbnail fetcher keyed by the URI. It does so only
 * when the requested size fits a thumbnail and no specific video frame was asked for; otherwise it
 * returns null, so this loader supplies no load data. The nested factory creates a new loader on
 * each build and holds nothing that needs releasing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class VideoUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context appContext;

    public VideoUriLoader(Context context) {
        // The application context is kept instead of the passed one, so the loader holds no
        // reference to a shorter-lived context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * True only when TARGET_FRAME is -1, which is also its default when the option is not set.
     */
    private boolean isDefaultTimestamp(Options options) {
        Long timestamp = options.get(VideoDecoder.TARGET_FRAME);
        return timestamp != null && timestamp == -1L;
    }

    @Override
    public LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        if (MediaStoreUtil.isThumbnailSize(width, height) && isDefaultTimestamp(options)) {
            return new LoadData<>(new ObjectKey(model), ThumbFetcher.buildVideoFetcher(appContext, model));
        }
        return null;
    }

    @Override
    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreVideoUri(model);
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new VideoUriLoader(context);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
