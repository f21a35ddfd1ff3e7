/*
 * Checks the XSRF token on a servlet request. An empty Option means the request passes, and a
 * present one carries a 403 response to send. A request with the "X-Atlassian-Token: no-check"
 * header skips the check. Otherwise every cookie named "atlassian.xsrf.token" is tried against the
 * token generator.
 */
package vivid.trace.jira.servlets;

import io.vavr.control.Option;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import vivid.lib.messages.VTE34InvalidXSRFToken;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;

public class ValidateXsrfToken {
    private static final String ATLASSIAN_XSRF_TOKEN_COOKIE_KEY = "atlassian.xsrf.token";

    private ValidateXsrfToken() {
    }

    public static Collection<String> getXsrfTokenFromServletRequest(HttpServletRequest httpServletRequest) {
        final Cookie[] cookies = httpServletRequest.getCookies();
        // Requests without any cookies carry no token
        if (cookies == null)
            return Collections.emptyList();
        // Cookie names are compared ignoring case, and all matching cookies are kept, so several
        // candidate tokens are possible.
        return Arrays.stream(cookies)
                .filter(c -> ATLASSIAN_XSRF_TOKEN_COOKIE_KEY.equalsIgnoreCase(c.getName()))
                .map(Cookie::getValue)
                .collect(Collectors.toList());
    }

    private static boolean skipXsrfTokenValidation(HttpServletRequest httpServletRequest) {
        String val = httpServletRequest.getHeader("X-Atlassian-Token");
        return "no-check".equals(val);
    }

    public static Option<Response> validateXsrfToken(HttpServletRequest httpServletRequest, Factory f) {
        if (skipXsrfTokenValidation(httpServletRequest))
            return Option.none();

        Collection<String> xsrfTokens = getXsrfTokenFromServletRequest(httpServletRequest);
        // The first token that validates accepts the request. With no matching cookies the loop
        // does nothing, and the request is rejected.
        for (String xsrfToken : xsrfTokens) {
            if (f.xsrfTokenGenerator.validateToken(httpServletRequest, xsrfToken))
                return Option.none();
        }
        return Option.of(Rest.responseWithMessage(Response.Status.FORBIDDEN, VTE34InvalidXSRFToken.message(f.i18nResolverAdapterOption)));
    }
}
