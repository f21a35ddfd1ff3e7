package vivid.trace.jira.servlets;

import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import io.vavr.control.Option;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * Servlet to provide a way to access the Bulk Change functionality via JQL search.
 *
 * <p>Transforms input parameters of JQL query to Jira SearchRequest and stores it in the session
 * under 'jira.issue.navigator.search.request'. Additionally this class redirects to the URL of the
 * bulk change screen.
 */
public class BulkOperationServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final String JQL_QUERY_PARAMETER_KEY = "jqlQuery";

    private final JqlQueryParser jqlQueryParser;

    public BulkOperationServlet(final @ComponentImport JqlQueryParser jqlQueryParser) {
        this.jqlQueryParser = jqlQueryParser;
    }

    /**
     * Store optional JQL query in session in a SearchRequest and redirect to bulk change screen.
     *
     * @param req the HttpServletRequest
     * @param resp the HttpServletResponse
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // getSession() with no argument creates a session when the request has none.
        final HttpSession session = req.getSession();

        if (session != null) {
            final String jqlQuery = req.getParameter(JQL_QUERY_PARAMETER_KEY);
            // With no jqlQuery parameter, nothing is stored and the redirect still happens.
            if (jqlQuery != null) {
                setJqlQueryAsSearchRequestInSession(jqlQuery, session);
            }
        }

        // The redirect happens on every path, whether or not a search request was stored.
        resp.sendRedirect(req.getContextPath() + "/secure/views/bulkedit/BulkEdit1!default.jspa?reset=true");
    }

    private void setJqlQueryAsSearchRequestInSession(String jqlQuery, HttpSession session) {
        final Option<SearchRequest> searchRequestOption = createSearchRequest(jqlQuery);
        if (searchRequestOption.isDefined()) {
            session.setAttribute(
                "jira.issue.navigator.search.request",
                searchRequestOption.get());
        }
    }

    /**
     * Unparseable JQL gives none, so the caller stores nothing and raises no error.
     */
    private Option<SearchRequest> createSearchRequest(String jqlQuery) {
        try {
            return Option.of(new SearchRequest(jqlQueryParser.parseQuery(jqlQuery)));
        } catch (JqlParseException e) {
            return Option.none();
        }
    }
}
