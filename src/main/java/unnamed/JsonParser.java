package unnamed;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Parses an API envelope with Gson and closes the input. Throws on bad input or a null stream.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /**
     * The type must be the full ApiResponse<T> type. The result is not checked against it.
     */
    public static <T> ApiResponse<T> parse(Reader reader, Type type) throws IOException {
        // Closes the reader even when parsing throws.
        try (Reader r = reader) {
            return GSON.fromJson(r, type);
        }
    }

    public static <T> ApiResponse<T> parse(InputStream stream, Type type) throws IOException {
        // Closing the reader closes the stream too. The body is read as UTF-8.
        return parse(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
    }
}
