/*
 * Stand-in for an Icecast/Shoutcast radio station (radio stations are outside servers).
 * Serves on 127.0.0.1 an endless audio/mpeg stream of silent MPEG-1 Layer III frames (128 kbps,
 * 44.1 kHz, stereo), paced in real time after a start-up burst. A client that sends
 * "Icy-MetaData: 1" gets "icy-metaint" and in-band blocks StreamTitle='...'; whose title moves on
 * to the next given title every SECONDS of audio (with no titles given: "Pulse Stub - Track N").
 * Paths: any path streams; "/404..." answers 404; "?seconds=N" ends the stream after N seconds.
 *
 * Run: java stubs/server/StreamServer.java PORT [SECONDS [TITLE ...]]
 * Tests call StreamServer.start(port, seconds, titles) (default package: reach it via reflection).
 */

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class StreamServer {
    static final int METAINT = 8192;
    static final int BURST_BYTES = 64 * 1024;
    static final int SAMPLES_PER_FRAME = 1152;
    static final int SAMPLE_RATE = 44100;
    static final int BITRATE = 128000;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        double seconds = args.length > 1 ? Double.parseDouble(args[1]) : 10;
        String[] titles = new String[Math.max(0, args.length - 2)];
        System.arraycopy(args, Math.min(2, args.length), titles, 0, titles.length);
        ServerSocket server = start(port, seconds, titles);
        System.out.println("StreamServer on http://127.0.0.1:" + server.getLocalPort() + "/stream");
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves until the returned socket is closed. */
    public static ServerSocket start(int port, double secondsPerTitle, String... titles) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread worker = new Thread(() -> serve(client, secondsPerTitle, titles));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "StreamServer");
        acceptor.start();
        return server;
    }

    static void serve(Socket client, double secondsPerTitle, String[] titles) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            String request = readHead(in);
            String path = request.split(" ")[1];
            boolean icy = request.toLowerCase().contains("\nicy-metadata: 1");
            OutputStream out = socket.getOutputStream();
            if (path.startsWith("/404")) {
                out.write(("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            int q = path.indexOf("?seconds=");
            double limit = q < 0 ? Double.MAX_VALUE : Double.parseDouble(path.substring(q + 9));
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Pulse Stub Radio\r\n"
                    + "icy-br: 128\r\nCache-Control: no-cache\r\n"
                    + (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.US_ASCII));
            stream(out, icy, secondsPerTitle, titles, limit);
        } catch (IOException | RuntimeException gone) {
            // client went away or sent no valid request
        }
    }

    static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) head.append((char) c);
        return head.toString();
    }

    /** Writes silent frames paced at the bit rate, with a metadata block after every METAINT bytes. */
    static void stream(OutputStream out, boolean icy, double secondsPerTitle, String[] titles, double limit)
            throws IOException {
        long start = System.nanoTime();
        long sent = 0;
        long frames = 0;
        int untilMeta = METAINT;
        String lastTitle = null;
        while (frames * SAMPLES_PER_FRAME / (double) SAMPLE_RATE < limit) {
            // a frame holds 144 * bitrate / rate = 417.96 bytes: 417, or 418 with the padding bit set
            // whenever the fractions add up to a whole byte
            int size = (int) ((frames + 1) * 144 * BITRATE / SAMPLE_RATE - frames * 144 * BITRATE / SAMPLE_RATE);
            int padding = size - 144 * BITRATE / SAMPLE_RATE;
            byte[] frame = new byte[size];
            frame[0] = (byte) 0xFF; // sync
            frame[1] = (byte) 0xFB; // sync, MPEG-1, Layer III, no CRC
            frame[2] = (byte) (0x90 | (padding << 1)); // 128 kbps, 44.1 kHz, padding bit
            frame[3] = (byte) 0x00; // stereo; side info and main data all zero: silence
            double audioSeconds = frames * SAMPLES_PER_FRAME / (double) SAMPLE_RATE;
            for (int off = 0; off < frame.length; ) {
                int n = icy ? Math.min(untilMeta, frame.length - off) : frame.length - off;
                out.write(frame, off, n);
                off += n;
                untilMeta -= n;
                if (icy && untilMeta == 0) {
                    String title = title(titles, (long) (audioSeconds / secondsPerTitle));
                    out.write(metadata(title.equals(lastTitle) ? null : title));
                    lastTitle = title;
                    untilMeta = METAINT;
                }
            }
            sent += frame.length;
            frames++;
            long aheadNanos = (long) ((sent - BURST_BYTES) * 8e9 / BITRATE) - (System.nanoTime() - start);
            if (aheadNanos > 0) {
                out.flush();
                try {
                    Thread.sleep(aheadNanos / 1_000_000, (int) (aheadNanos % 1_000_000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        out.flush();
    }

    static String title(String[] titles, long index) {
        return titles.length == 0 ? "Pulse Stub - Track " + (index + 1) : titles[(int) (index % titles.length)];
    }

    /** An ICY block: one length byte (in 16-byte units), then StreamTitle='...'; padded with zeros. */
    static byte[] metadata(String title) {
        if (title == null) return new byte[1];
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, units * 16));
        return block;
    }
}
