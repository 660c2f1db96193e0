package unnamed;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

public class VideoUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context appContext;

    public VideoUriLoader(Context context) {
        // Holds the application context so the loader does not keep an Activity alive.
        this.appContext = context.getApplicationContext();
    }

    /**
     * True only when TARGET_FRAME is explicitly -1. A missing option returns false.
     */
    private boolean isDefaultTimestamp(DecodeOptions options) {
        Long timestamp = options.get(VideoDecoder.TARGET_FRAME);
        return timestamp != null && timestamp == -1L;
    }

    @Override
    public LoadData<InputStream> buildLoadData(Uri model, int width, int height, DecodeOptions options) {
        // Returns null to decline unless the request is thumbnail-sized and asks for the default
        // frame, leaving other loaders to handle it.
        if (VideoUris.isThumbnailSize(width, height) && isDefaultTimestamp(options)) {
            return new LoadData<>(new UriDataFetcher(model), FetcherFactory.create(appContext, model));
        }
        return null;
    }

    @Override
    public boolean handles(Uri model) {
        return VideoUris.isVideoUri(model);
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        /**
         * The context is stored as given. VideoUriLoader switches to the application context
         * itself.
         */
        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new VideoUriLoader(context);
        }
    }
}
