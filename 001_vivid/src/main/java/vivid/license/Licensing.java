package vivid.license;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.Base64;

import org.joda.time.DateTimeZone;

/**
 * Shared helpers and constants for license keys.
 */
public class Licensing {
    private Licensing() {
    }

    /**
     * Time zone in which license dates are interpreted.
     */
    public static final DateTimeZone TIME_ZONE = DateTimeZone.UTC;
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Line length used when reformatting raw license keys.
     */
    private static final int LICENSE_LINE_LENGTH = 60;

    /**
     * @param xs array to search
     * @param x  will return first occurrence of this in xs
     * @return optional index. None indicates not found.
     */
    static Option<Integer> indexOf(byte[] xs, byte x) {
        // A null array is treated like an array that lacks the byte.
        if (xs == null) return Option.none();
        for (int i = 0; i < xs.length; i++)
            if (xs[i] == x) return Option.of(i);
        return Option.none();
    }

    static Either<String, byte[]> fromBase64(final String encoded) {
        try {
            // Every whitespace character is stripped before MIME decoding. Malformed input is
            // reported as a message instead of thrown.
            return Either.right(Base64.getMimeDecoder().decode(encoded.replaceAll("\\s", "")));
        } catch (final IllegalArgumentException e) {
            return Either.left("Technical info: Decode error.");
        }
    }

    public static String reformatRawLicenseKey(final String rawLicenseKey) {
        // Strips whitespace, then adds a newline after every full 60-character run. For example,
        // 130 characters become lines of 60, 60 and 10, and exactly 120 characters end with a
        // newline.
        return rawLicenseKey
                .replaceAll("\\s", "")
                .replaceAll("(.{" + LICENSE_LINE_LENGTH + "})", "$1\n");
    }
}
