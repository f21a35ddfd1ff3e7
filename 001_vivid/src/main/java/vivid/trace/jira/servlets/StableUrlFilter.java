/*
 * Servlet filter that maps a configurable "stable" URL prefix onto a separate resource location.
 * init reads three filter init parameters into Options. For each HTTP request, targetForRequest
 * decides whether the servlet path falls under the stable prefix. A request at the bare prefix is
 * redirected to the default document. Deeper paths are forwarded internally to the same sub-path
 * under the resource base. Any other request, or a non-HTTP request, continues down the filter
 * chain untouched.
 */
package vivid.trace.jira.servlets;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Option;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class StableUrlFilter implements Filter {
    private static final String DEFAULT_DOCUMENT_PATH_PARAMETER_KEY = "default-document-path";
    private static final String RESOURCE_BASE_URL_PARAMETER_KEY = "resource-url-base";
    private static final String STABLE_URL_BASE_PARAMETER_KEY = "stable-url-base";

    /**
     * These stay empty until init runs. targetForRequest calls get() on all three, so every init
     * parameter must be configured before the filter sees a request.
     */
    private Option<String> defaultDocumentPath = Option.none();
    private Option<String> resourceBaseUrl = Option.none();
    private Option<String> stableBaseUrl = Option.none();

    public void init(FilterConfig filterConfig) throws ServletException {
        defaultDocumentPath = Option.of(filterConfig.getInitParameter(DEFAULT_DOCUMENT_PATH_PARAMETER_KEY));
        resourceBaseUrl = Option.of(filterConfig.getInitParameter(RESOURCE_BASE_URL_PARAMETER_KEY));
        stableBaseUrl = Option.of(filterConfig.getInitParameter(STABLE_URL_BASE_PARAMETER_KEY));
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Only HTTP requests can be redirected or forwarded. Everything else passes straight
        // through.
        if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
        } else {
            chain.doFilter(request, response);
        }
    }

    private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        Option<Tuple2<String, Boolean>> target = targetForRequest(request);
        if (target.isEmpty()) {
            chain.doFilter(request, response);
            return;
        }
        final String url = target.get()._1;
        boolean isRedirect = target.get()._2;
        // A redirect makes the client issue a new request. A forward serves the resource within
        // the same request, so the browser keeps the stable URL.
        if (isRedirect) {
            response.sendRedirect(url);
        } else {
            request.getRequestDispatcher(url).forward(request, response);
        }
    }

    private Option<Tuple2<String, Boolean>> targetForRequest(HttpServletRequest request) {
        final String reqPath = request.getServletPath();
        if (!reqPath.startsWith(stableBaseUrl.get()))
            return Option.none();
        final String resourceSubPath = reqPath.substring(stableBaseUrl.get().length());
        // With stable base "/docs", a servlet path of "/docs" or "/docs/" leaves "" or "/". The
        // client is then redirected to contextPath + "/docs" + the default document path.
        // "/docs/a.html" instead forwards to resource base + "/a.html".
        if (resourceSubPath.length() <= 0 || "/".equals(resourceSubPath))
            return Option.of(Tuple.of(
                    request.getContextPath() + stableBaseUrl.get() + defaultDocumentPath.get(),
                    true));
        return Option.of(Tuple.of(resourceBaseUrl.get() + resourceSubPath, false));
    }

    public void destroy() {
    }
}
