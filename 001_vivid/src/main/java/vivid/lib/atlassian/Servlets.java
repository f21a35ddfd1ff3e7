/*
 * Servlet helpers for Atlassian plugins: enforcing web sudo, reading the first path-info segment,
 * redirecting to login and writing JSON message responses. redirectToLogin rebuilds the request
 * URI, preferring a forwarded servlet path. It stores the login target in the session under
 * Seraph's original-URL key and then sends the redirect. renderMessagesToServletResponse sets the
 * JSON content type before getting the writer and serializing with Jackson. responseWithMessage
 * sets the status first and then delegates to it.
 */
package vivid.lib.atlassian;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.seraph.config.SecurityConfigFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.vavr.control.Option;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vivid.lib.Http;
import vivid.lib.Primitives;
import vivid.lib.Strings;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;

public class Servlets {

  private static final Logger log = LoggerFactory.getLogger(Servlets.class);

  private Servlets() {}

  public static void applyWebSudo(final HttpServletRequest request, final HttpServletResponse response,
                                  final WebSudoManager webSudoManager) {
    try {
      // Any exception from marking the request as a web-sudo request is swallowed, so the
      // canExecuteRequest check below still decides the outcome.
      webSudoManager.willExecuteWebSudoRequest(request);
    }
    catch (final Exception ignored) {}
    // The method returns normally whether or not protection was enforced, so it gives the caller
    // no signal either way.
    if (!webSudoManager.canExecuteRequest(request)) {
      webSudoManager.enforceWebSudoProtection(request, response);
    }
  }

  @SuppressFBWarnings({"PATH_TRAVERSAL_IN"})
  public static Option<String> firstPathInfoElement(final HttpServletRequest request) {
    final String pathInfo = request.getPathInfo();
    if (pathInfo == null) return Option.none();
    // Path iteration skips the root, so path info "/admin/users" yields "admin", while "/" alone
    // has no elements and yields none.
    final Path paths = Paths.get(request.getPathInfo());
    final Iterator<Path> i = paths.iterator();
    return i.hasNext() ? Option.of(i.next().toString()) : Option.none();
  }

  // Servlet path of the original request when this request was forwarded, otherwise null
  private static String getForwardedServletPath(final HttpServletRequest request) {
    final Object uriObj = request.getAttribute("jakarta.servlet.forward.servlet_path");
    if (uriObj instanceof String) {
      final String uri = (String) uriObj;
      if (!Strings.isBlank(uri)) {
        return uri;
      }
    }
    return null;
  }
  
  private static URI getUri(final HttpServletRequest request) {
    final StringBuilder builder = new StringBuilder();
    // A forwarded servlet path, when present, replaces the full request URL, so the URI is then a
    // bare path such as "/foo" rather than an absolute URL.
    builder.append(Primitives.coalesce(getForwardedServletPath(request), request.getRequestURL()));
    // getRequestURL omits the query string, so it is re-attached after '?' when one exists.
    if (request.getQueryString() != null) {
      builder.append('?');
      builder.append(request.getQueryString());
    }
    // URI.create throws IllegalArgumentException if the assembled text is not a valid URI.
    return URI.create(builder.toString());
  }

  private static void preventRedirectsLoop(final HttpServletRequest request, final String target) {
    // Records the target in the session under the key that Seraph's security configuration names
    // for the original URL. getSession() creates a session if none exists.
    final String originalURLKey = SecurityConfigFactory.getInstance().getOriginalURLKey();
    request.getSession().setAttribute(originalURLKey, target);
  }

  @SuppressFBWarnings({"UNVALIDATED_REDIRECT"})
  public static void redirectToLogin(final LoginUriProvider loginUriProvider, final HttpServletRequest request,
                                     final HttpServletResponse response) throws IOException {
    // The login URI is built from the current request's URI, and its ASCII form escapes any
    // non-ASCII characters for the Location header.
    final String target = loginUriProvider.getLoginUri(getUri(request)).toASCIIString();
    // The session attribute is written before sendRedirect, because the redirect commits the
    // response, and creating a session afterwards could fail.
    preventRedirectsLoop(request, target);
    response.sendRedirect(target);
  }

  public static void renderMessagesToServletResponse(final HttpServletResponse response, final MessageSet messageSet) throws IOException {
    // The content type, with its UTF-8 charset, must be set before getWriter so that the writer
    // uses that encoding.
    response.setContentType(Http.CONTENT_TYPE_APPLICATION_JSON);
    Jackson.writeValue(response.getWriter(), messageSet);
  }

  @SuppressFBWarnings({"LO_TOSTRING_PARAMETER"})
  public static Void responseWithMessage(final HttpServletResponse response, final Response.Status status, final Message message) {
    // Same steps as ServletResponseAdapter.responseWithMessage, for callers holding only the raw
    // response. IO failures are logged, not thrown, and null is returned.
    response.setStatus(status.getStatusCode());
    try {
      renderMessagesToServletResponse(response, MessageSet.of(message));
    }
    catch (final IOException e) {
      log.error("Encountered an exception while attempting to write message as servlet response: Message = {}. Exception = {}.", message, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
    }
    return null;
  }

}
