/*
 * Filter that ignores the rest of the chain and forwards every request it receives to one fixed
 * trace servlet path inside the same request.
 */
package vivid.trace.jira.servlets;

import com.atlassian.core.filters.AbstractHttpFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class TraceRewriteFilter extends AbstractHttpFilter {
    private static final String FORWARD_URL = "/plugins/servlet/vivid.trace/trace";

    @Override
    protected void doFilter(HttpServletRequest request,
                            HttpServletResponse response,
                            FilterChain filterChain) throws IOException, ServletException {
        // The filter chain is never invoked, so no later filter or servlet sees the original
        // request.
        request.getRequestDispatcher(FORWARD_URL).forward(request, response);
    }
}
