/*
 * Redirects a GET request to a documentation page picked by its "docs" query parameter. doGet
 * checks that the parameter is present and not blank, then passes it to handleDocsKey, which trims
 * it and looks it up in a fixed key-to-URL table. A known key is sent back as an HTTP redirect. A
 * blank key, an unknown key or a failed redirect each produce a rendered error message instead.
 */
package vivid.trace.jira.servlets;

import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import lombok.val;

import vivid.lib.Strings;
import vivid.lib.atlassian.Servlets;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE19InternalError;
import vivid.trace.components.Factory;

public class RedirectServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private static final String DOCS_PARAMETER_KEY = "docs";

    private final Factory f;

    public RedirectServlet(Factory factory) {
        f = factory;
    }

    /**
     * Fixed table of the only two accepted keys. Lookup is an exact, case-sensitive match on the
     * trimmed key.
     */
    private final Map<String, String> documentationPageUrls = HashMap.of(
        "getting-started", "https://company.example/product/docs/2025.1/getting-started.html",
        "release-notes", "https://company.example/product/docs/2025.1/release-notes.html"
    );

    private Object handleDocsKey(String keyRaw, HttpServletResponse response) {
        // Trimming lets padded input still match. For example, "docs= release-notes " becomes
        // "release-notes". The null branch is kept even though doGet never passes a blank key.
        val k = keyRaw != null ? keyRaw.trim() : null;
        Option<String> url = documentationPageUrls.get(k);
        if (url.isEmpty()) {
            // Unknown keys get a 400 response with a VTE19 message that quotes the trimmed key.
            Servlets.responseWithMessage(
                response,
                Response.Status.BAD_REQUEST,
                VTE19InternalError.message(f.i18nResolverAdapterOption, "Unknown docs page '" + k + "' when attempting to redirect")
            );
            return null;
        }
        try {
            response.sendRedirect(url.get());
        } catch (IOException e) {
            // A failing sendRedirect is also reported as a 400, with the exception attached to the
            // message.
            Servlets.responseWithMessage(
                response,
                Response.Status.BAD_REQUEST,
                VTE19InternalError.message(f.i18nResolverAdapterOption, "Exception while attempting to send redirect to URL '" + url.get() + "'", e)
            );
        }
        return null;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        val key = request.getParameter(DOCS_PARAMETER_KEY);
        if (!Strings.isBlank(key)) {
            handleDocsKey(key, response);
        } else {
            // Reached for a missing or blank parameter. The message quotes the raw value, which
            // may be null.
            Servlets.renderMessagesToServletResponse(response, MessageSet.of(VTE19InternalError.message(f.i18nResolverAdapterOption, "Unknown redirect key '" + key + "'")));
        }
    }
}
