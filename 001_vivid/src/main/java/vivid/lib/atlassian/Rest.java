package vivid.lib.atlassian;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

/**
 * Selects the response entity format, Transit JSON or plain JSON, from the request's Accept header.
 */

public class Rest {

  private Rest() {}

  public static Response responseWithEntity(final HttpServletRequest httpServletRequest,
                                            final Response.Status status,
                                            final Object entity) {

    final String acceptHeaderValue = httpServletRequest.getHeader("Accept");
    // Only this exact value, ignoring case, selects Transit; a missing header or a list of media
    // types gets plain JSON.
    if ("application/transit+json".equalsIgnoreCase(acceptHeaderValue)) {
      return vivid.lib.rest.Rest.responseWithTransitJSONEntity(status, entity);
    }
    return vivid.lib.rest.Rest.responseWithJSONEntity(status, entity);
  }
}
