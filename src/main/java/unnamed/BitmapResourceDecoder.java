/*
 * Glide decoder that turns a Bitmap source into a Bitmap resource without decoding anything.
 * handles accepts every input, and decode wraps the same bitmap while ignoring the requested
 * width, height and options.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

public final class BitmapResourceDecoder implements ResourceDecoder<Bitmap, Bitmap> {
    @Override
    public boolean handles(Bitmap source, Options options) {
        // We can always retrieve a bitmap from a bitmap.
        return true;
    }

    @Override
    public Resource<Bitmap> decode(Bitmap source, int outWidth, int outHeight, Options options) {
        return new BitmapResource(source);
    }

    /**
     * getSize reports the bitmap's byte count through Glide's Util, so size-based accounting still
     * sees the real memory. recycle does nothing, so the bitmap's lifetime stays with whoever
     * supplied it.
     */
    private static final class BitmapResource implements Resource<Bitmap> {

        private final Bitmap bitmap;

        BitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void recycle() {
            // Do nothing as we don't manage any resources.
        }

        @Override
        public Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int getSize() {
            return Util.getBitmapByteSize(bitmap);
        }
    }
}
