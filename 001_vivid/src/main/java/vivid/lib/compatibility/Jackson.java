/*
 * Thin static wrappers over Jackson data binding that read JSON from a stream or a string into a
 * generic type, and write an object as JSON to a Writer or a string. No mapper configuration is
 * shared between calls, and any IOException from parsing or writing propagates to the caller.
 */
package vivid.lib.compatibility;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/**
 * Jackson helpers; each call uses a fresh {@link ObjectMapper}.
 */
public class Jackson {
    private Jackson() {}

    public static <T> T objectFromInputStream(InputStream inputStream, TypeReference<T> valueTypeRef)
            throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(inputStream, valueTypeRef);
    }

    public static <T> T readValue(InputStream inputStream, TypeReference<T> valueTypeRef)
            throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(inputStream, valueTypeRef);
    }
    
    public static <T> T readValue(String value, TypeReference<T> valueTypeRef)
            throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(value, valueTypeRef);
    }
    
    /**
     * Callers subclass this anonymously, e.g. new Jackson.TypeReference<List<String>>() {}, so the
     * full generic type is captured for the readValue methods.
     */
    public static abstract class TypeReference<T> extends com.fasterxml.jackson.core.type.TypeReference<T> { }

    public static void writeValue(Writer w, Object value) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.writeValue(w, value);
    }

    public static String writeValueAsString(Object value) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writeValueAsString(value);
    }
}
