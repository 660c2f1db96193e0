/*
 * Exercises two Glide resource decoders: one turns an encoded image held in a ByteBuffer into a
 * downsampled Bitmap through Glide's Downsampler, and the other wraps an existing Bitmap as a
 * resource without taking ownership of it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideDecodersTest {

    @Test
    public void byteBufferDecoderDownsamplesAnEncodedImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 200 x 100 solid red source encoded as PNG; PNG ignores the quality value, so the
        // encoded pixels stay exact.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The Downsampler gets one header parser, the display metrics, a 1 MiB bitmap pool and an
        // array pool.
        Downsampler downsampler = new Downsampler(
                Collections.singletonList(new DefaultImageHeaderParser()),
                context.getResources().getDisplayMetrics(), new LruBitmapPool(1 << 20), new LruArrayPool());
        ByteBufferBitmapDecoder decoder = new ByteBufferBitmapDecoder(downsampler);

        ByteBuffer buffer = ByteBuffer.wrap(png.toByteArray());
        assertTrue(decoder.handles(buffer, new Options()));
        // Asking for 50 x 25 keeps the 2:1 ratio at a quarter of each side, so the result has
        // exactly that size and is still red.
        Bitmap decoded = decoder.decode(buffer, 50, 25, new Options()).get();

        assertEquals(50, decoded.getWidth());
        assertEquals(25, decoded.getHeight());
        assertEquals(Color.RED, decoded.getPixel(10, 10));
    }

    @Test
    public void bitmapDecoderWrapsTheBitmapWithoutOwningIt() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        BitmapResourceDecoder decoder = new BitmapResourceDecoder();

        assertTrue(decoder.handles(bitmap, new Options()));
        Resource<Bitmap> resource = decoder.decode(bitmap, 5, 5, new Options());
        assertSame(bitmap, resource.get());
        // The size is width times height times 4 bytes per ARGB_8888 pixel, 20 * 10 * 4 = 800, not
        // the 5 x 5 requested.
        assertEquals(20 * 10 * 4, resource.getSize());
        // Recycling the resource must leave the bitmap usable, since the caller still owns it.
        resource.recycle();
        assertFalse(bitmap.isRecycled());
    }
}
