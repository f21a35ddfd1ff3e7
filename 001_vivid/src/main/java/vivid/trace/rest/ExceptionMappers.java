/*
 * Registers two JAX-RS exception mappers that turn any Exception, and WebApplicationException
 * specifically, into the response built by Rest.toVTE19. JAX-RS picks the WebApplicationException
 * mapper for that type, though both build the same response.
 */
package vivid.trace.rest;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

import vivid.lib.rest.Rest;

public class ExceptionMappers {

    private ExceptionMappers() {}

    @Provider
    public static class RootExceptionMapper implements ExceptionMapper<Exception> {
        @Override public Response toResponse(Exception e) { return Rest.toVTE19(e); }
    }

    @Provider
    public static class WebApplicationExceptionMapper implements ExceptionMapper<WebApplicationException> {
        @Override public Response toResponse(WebApplicationException e) { return Rest.toVTE19(e); }
    }
}
