/*
 * Adapts a Downsampler to the ResourceDecoder interface for ByteBuffer sources, forwarding both
 * the decodability check and the decode, with the requested width, height and options, unchanged.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
  private final Downsampler bitmapDecoder;

  public ByteBufferBitmapDecoder(Downsampler bitmapDecoder) {
    this.bitmapDecoder = bitmapDecoder;
  }

  @Override
  public Resource<Bitmap> decode(ByteBuffer source, int width, int height, Options options)
      throws IOException {
    return bitmapDecoder.decode(source, width, height, options);
  }

  @Override
  public boolean handles(ByteBuffer source, Options options) {
    // Options are not passed on here; whether the source is handled depends on the buffer alone.
    return bitmapDecoder.handles(source);
  }
}
