/*
 * Checks the XSRF token cookies on a servlet request and builds a 403 response when none of them
 * passes. validateXsrfToken collects every cookie whose name matches the token key, ignoring case,
 * and returns none as soon as one token validates.
 */
package vivid.trace.servlets;

import io.vavr.control.Option;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import vivid.lib.messages.VTE34InvalidXSRFToken;
import vivid.lib.rest.Rest;
import vivid.trace.components.Factory;

public class XsrfToken {

    private static final String ATLASSIAN_XSRF_TOKEN_COOKIE_KEY = "atlassian.xsrf.token";

    private XsrfToken() {
    }

    public static Collection<String> getXsrfTokenFromServletRequest(HttpServletRequest httpServletRequest) {
        final Cookie[] cookies = httpServletRequest.getCookies();
        // A request with no cookies yields an empty list, so validation then fails with FORBIDDEN.
        if (cookies == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(cookies)
                .filter(c -> ATLASSIAN_XSRF_TOKEN_COOKIE_KEY.equalsIgnoreCase(c.getName()))
                .map(Cookie::getValue)
                .collect(Collectors.toList());
    }

    public static Option<Response> validateXsrfToken(HttpServletRequest httpServletRequest, Factory f) {
        // XSRF token validation
        final Collection<String> xsrfTokens = XsrfToken.getXsrfTokenFromServletRequest(httpServletRequest);
        for (String xsrfToken : xsrfTokens) {
            if (f.xsrfTokenGenerator.validateToken(httpServletRequest, xsrfToken)) {
                return Option.none();
            }
        }
        // Reached when no cookie token was accepted, including when there were no tokens at all;
        // the response body carries the localized VTE-34 message.
        return Option.of(Rest.responseWithMessages(
                Response.Status.FORBIDDEN,
                VTE34InvalidXSRFToken.message(Option.of(f.i18nResolver))));
    }
}
