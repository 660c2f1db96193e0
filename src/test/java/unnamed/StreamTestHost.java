package unnamed;

import android.media.MediaFormat;
import android.os.Looper;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of stream playback under Robolectric: an audio/mpeg decoder registered with
 * the media codec shadows (each MP3 frame decodes to 1152 stereo 16-bit samples of silence; the
 * audio track is Robolectric's), and the stub station of stubs/server.
 */
public final class StreamTestHost {
    private static final String DECODER = "host.audio.mpeg.decoder";
    /**
     * 1152 samples × 2 channels × 2 bytes = 4608 bytes of PCM for each MP3 frame.
     */
    private static final int PCM_BYTES_PER_FRAME = 1152 * 2 * 2;

    public static void installMp3Decoder() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).build())
                .build());
        // Input buffers of 8192 bytes, output buffers of one decoded frame.
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(8192, PCM_BYTES_PER_FRAME,
                (in, out) -> {
                    // Empty input, as at end of stream, produces no output.
                    if (in.hasRemaining()) out.put(new byte[PCM_BYTES_PER_FRAME]);
                    // The whole input is marked consumed whatever its size, so each buffer counts
                    // as one frame.
                    in.position(in.limit());
                }));
        // ExoPlayer caches decoder lookups; without clearing, a codec added after an earlier
        // lookup would not be seen.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** Starts the stub station on a free port; the title moves on every secondsPerTitle of audio. */
    public static ServerSocket startStation(double secondsPerTitle, String... titles) throws Exception {
        // Found by name because a class in the unnamed package cannot be imported from here; port
        // 0 lets the system pick a free port.
        return (ServerSocket) Class.forName("StreamServer")
                .getMethod("start", int.class, double.class, String[].class)
                .invoke(null, 0, secondsPerTitle, titles);
    }

    /** Lays the asset files (name to content) over the shipped ones, as a build with them would have. */
    public static void overlayAssets(Map<String, byte[]> files) throws Exception {
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                // Entries sit under assets/, as in an APK, for addAssetPath to expose them as
                // assets.
                out.putNextEntry(new ZipEntry("assets/" + file.getKey()));
                out.write(file.getValue());
            }
        }
        RuntimeEnvironment.getApplication().getAssets().addAssetPath(zip.getPath());
    }

    static String url(ServerSocket station, String path) {
        return "http://127.0.0.1:" + station.getLocalPort() + path;
    }

    /** Runs the main looper, with the clock in step with real time, until the condition holds. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // Fails the test once the timeout has passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // The looper clock moves on by the same 10 ms just slept, keeping it in step with real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper for about ms of real and clock time. */
    static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The timeout is a second past ms so that this wait cannot time out before its own
        // deadline.
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }
}
