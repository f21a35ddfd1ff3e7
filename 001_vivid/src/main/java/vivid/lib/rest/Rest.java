package vivid.lib.rest;

import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Collections;

import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;

/**
 * Builds JAX-RS responses that are never cached, and holds shared description texts for documented
 * status codes.
 */
public class Rest {
    private Rest() {
    }

    public static final String HTTP_200_OK_DESCRIPTION_REPLYING_WITH_DATA =
            "Request succeeded: Replying with data";
    public static final String HTTP_200_OK_DESCRIPTION_CHANGES =
            "Request succeeded: Changes were effected idempotently";
    public static final String HTTP_204_NO_CONTENT_DESCRIPTION =
            "Request succeeded: Changes were effected idempotently";
    public static final String HTTP_400_BAD_REQUEST_DESCRIPTION =
            "Request could not be interpreted, contained invalid or unusable data, or product license is invalid, or some other condition";
    public static final String HTTP_401_UNAUTHORIZED_DESCRIPTION =
            "Authentication is required to proceed";
    public static final String HTTP_403_FORBIDDEN_DESCRIPTION =
            "Refusing access to requested resource, perhaps due to insufficient privilege (Caller is assumed to know that the resource might exist)";
    public static final String HTTP_404_NOT_FOUND_DESCRIPTION =
            "Requested resource was not found";
    public static final String HTTP_500_INTERNAL_ERROR =
            "Request failed due to an internal error";

    /**
     * Top-level JSON key under which message responses carry their messages.
     */
    public static final String MESSAGES_KEY = "messages";

    /**
     * Sent with every response built here so clients and proxies neither store nor reuse them.
     */
    private static final CacheControl NEVER_CACHE;

    static {
        NEVER_CACHE = new CacheControl();
        NEVER_CACHE.setNoStore(true);
        NEVER_CACHE.setNoCache(true);
    }

    /**
     * The media type is passed straight through, so callers choose any content type.
     */
    public static Response responseWithEntity(final Response.Status status, final String mediaType, final Object entity) {
        return Response
                .status(status)
                .type(mediaType)
                .entity(entity)
                .cacheControl(NEVER_CACHE)
                .build();
    }

    public static Response responseWithHTMLEntity(final Response.Status status, final Object entity) {
        return Response
                .status(status)
                .type(MediaType.TEXT_HTML)
                .entity(entity)
                .cacheControl(NEVER_CACHE)
                .build();
    }

    public static Response responseWithJSONEntity(final Response.Status status, final Object entity) {
        return Response
                .status(status)
                .type(MediaType.APPLICATION_JSON)
                .entity(entity)
                .cacheControl(NEVER_CACHE)
                .build();
    }

    /**
     * Serialized by TransitJsonMessageBodyWriter, which JAX-RS selects by this media type.
     */
    public static Response responseWithTransitJSONEntity(final Response.Status status, final Object entity) {
        return Response
                .status(status)
                .type(TransitJsonMessageBodyWriter.APPLICATION_TRANSIT_JSON)
                .entity(entity)
                .cacheControl(NEVER_CACHE)
                .build();
    }

    /**
     * Produces a response with given status and message in the REST body.
     *
     * @param status  HTTP
     * @param message message to put into the HTTP body. Will be rendered as an array of messages.
     * @return HTTP response object.
     */
    public static Response responseWithMessage(final Response.Status status, final Message message) {
        // Wraps the one message so the body has the same list shape as the multi-message form.
        return responseWithMessage(status, Collections.singleton(message));
    }

    /**
     * Produces a response with given status and messages in the REST body.
     *
     * @param status   HTTP
     * @param messages messages to put into the HTTP body
     * @return HTTP response object.
     */
    public static Response responseWithMessage(final Response.Status status, final Iterable<Message> messages) {
        // The body is a single-key map under MESSAGES_KEY.
        return responseWithJSONEntity(status, Collections.singletonMap(MESSAGES_KEY, messages.iterator()));
    }

    /**
     * Produces a response with HTTP204 code and no entity.
     *
     * @return HTTP response object.
     */
    public static Response responseWithNoContent() {
        // There is no entity, so no content type is set.
        return Response
                .status(Response.Status.NO_CONTENT)
                .cacheControl(NEVER_CACHE)
                .build();
    }

    /**
     * Generic handler for thrown exception.
     *
     * @param e exception
     * @return HTTP response object.
     */
    public static Response toVTE19(final Exception e) {
        // Always answers 500, whatever the exception type.
        return responseWithMessage(Response.Status.INTERNAL_SERVER_ERROR, VTE19InternalError.hardcodedMessage(e));
    }
}
