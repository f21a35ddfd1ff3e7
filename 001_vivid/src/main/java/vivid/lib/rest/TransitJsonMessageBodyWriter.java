/*
 * A JAX-RS provider that serializes any entity as Transit-encoded JSON whenever the negotiated
 * media type is application/transit+json. The framework calls isWriteable to choose this writer,
 * getSize for the content length, and then writeTo to stream the body.
 */
package vivid.lib.rest;

import com.cognitect.transit.TransitFactory;
import com.cognitect.transit.Writer;

import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Provider;

import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * An adapter to transparently write Transit/JSON output.
 */
@Provider
@Produces({
        TransitJsonMessageBodyWriter.APPLICATION_TRANSIT_JSON
})
public class TransitJsonMessageBodyWriter implements MessageBodyWriter<Object> {
    public static final String MEDIA_TYPE_TYPE = "application";
    public static final String MEDIA_TYPE_SUBTYPE = "transit+json";
    // Composed from the two constants above as "application/transit+json", the same value that the
    // annotation and Rest.responseWithTransitJSONEntity use.
    public static final String APPLICATION_TRANSIT_JSON = MEDIA_TYPE_TYPE + '/' + MEDIA_TYPE_SUBTYPE;

    public TransitJsonMessageBodyWriter() {
    }

    @Override
    public long getSize(final Object o, final Class<?> aClass, final Type type, final Annotation[] annotations, final MediaType mediaType) {
        // Returning -1 tells the JAX-RS runtime that the length is unknown ahead of time, so no
        // size is computed before writing.
        return -1;
    }

    @Override
    public boolean isWriteable(final Class<?> aClass, final Type type, final Annotation[] annotations, final MediaType mediaType) {
        // Only the media type is checked, without regard to case, so any entity class is accepted;
        // "Application/Transit+JSON" matches, and "application/json" does not.
        return MEDIA_TYPE_TYPE.equalsIgnoreCase(mediaType.getType())
                && MEDIA_TYPE_SUBTYPE.equalsIgnoreCase(mediaType.getSubtype());
    }

    @Override
    public void writeTo(final Object o, final Class<?> aClass, final Type type, final Annotation[] annotations, final MediaType mediaType, final MultivaluedMap<String, Object> multivaluedMap, final OutputStream outputStream) throws WebApplicationException {
        // A new Transit JSON writer is created on the container's output stream for each response.
        // This method does not close the stream.
        final Writer<Object> writer = TransitFactory.writer(TransitFactory.Format.JSON, outputStream);
        writer.write(o);
    }
}
