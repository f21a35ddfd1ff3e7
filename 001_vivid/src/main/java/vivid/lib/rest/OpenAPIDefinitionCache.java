/*
 * Serves an OpenAPI JSON document that is read from a classpath resource, gets a "servers" entry
 * from the request's base URI, and is then kept in a static field. The first call to
 * getOpenAPIDefinition builds the result through createDefinition, and openAPIServerUrls supplies
 * the servers entry. Every later call reuses that one result and ignores its own arguments,
 * including a different resource path or URI. Access is synchronized on the class.
 */
package vivid.lib.rest;

import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import vivid.lib.ClassLoaderUtils;
import vivid.lib.I18n;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.VTE19InternalError;

public class OpenAPIDefinitionCache {
    private OpenAPIDefinitionCache() {
    }

    /**
     * Null until the first request; afterwards it holds either the serialized JSON or the error
     * message. A failure is cached as well, so later calls get the same 500 response without
     * another read.
     */
    private static Either<Message, String> cachedOpenAPIDefinition = null;

    public static synchronized Response getOpenAPIDefinition(
            final Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            final UriInfo uriInfo,
            final String openAPIDefinitionFileResourcePath) {
        if (cachedOpenAPIDefinition == null) {
            cachedOpenAPIDefinition =
                    createDefinition(i18nResolverAdapterOption, uriInfo, openAPIDefinitionFileResourcePath);
        }
        // A cached Left is returned through Rest.responseWithMessage as a 500 response with a JSON
        // "messages" body.
        if (cachedOpenAPIDefinition.isLeft()) {
            return Rest.responseWithMessage(Response.Status.INTERNAL_SERVER_ERROR, cachedOpenAPIDefinition.getLeft());
        }
        return Response
                .status(Response.Status.OK)
                .type(MediaType.APPLICATION_JSON)
                .entity(cachedOpenAPIDefinition.get())
                .build();
    }

    /**
     * Builds a one-element array holding a single map, which Jackson serializes as a list of one
     * server object.
     */
    private static Object[] openAPIServerUrls(final UriInfo uriInfo) {
        final TreeMap<String, String> server = new TreeMap<>();
        final String rawPath = uriInfo.getBaseUri().getPath();
        final int indexOfLastSlashInRawPath = rawPath.lastIndexOf('/');
        if (indexOfLastSlashInRawPath >= 0) {
            // Everything before the last slash becomes the URL: "/jira/rest/vivid/1.0/" gives
            // "/jira/rest/vivid/1.0", and "/rest/api" gives "/rest". A path with no slash leaves
            // the map empty.
            final String baseUrl = rawPath.substring(0, indexOfLastSlashInRawPath);
            server.put("url", baseUrl);
        }
        return new Object[]{server};
    }

    private static Either<Message, String> createDefinition(
            final Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            final UriInfo uriInfo,
            final String openAPIDefinitionFileResourcePath) {
        // A missing resource shows up as a null stream, not an exception, so it is checked
        // explicitly.
        final InputStream stream = ClassLoaderUtils.getResourceAsStream(openAPIDefinitionFileResourcePath, OpenAPIDefinitionCache.class);
        if (Objects.isNull(stream)) {
            return Either.left(VTE19InternalError.message(i18nResolverAdapterOption, "Could not read the OpenAPI document at resource path: " + openAPIDefinitionFileResourcePath));
        }
        try {
            final Map<Object, Object> doc =
                    Jackson.readValue(stream, new Jackson.TypeReference<Map<Object, Object>>() {
                    });
            // Overwrites any "servers" key already in the resource file before the map is written
            // back to a JSON string.
            doc.put("servers", openAPIServerUrls(uriInfo));
            return Either.right(Jackson.writeValueAsString(doc));
        } catch (final IOException e) {
            return Either.left(VTE19InternalError.message(i18nResolverAdapterOption, "Could not process the OpenAPI document at resource path: " + openAPIDefinitionFileResourcePath));
        }
    }
}
