/*
 * Checks a request's XSRF token cookies against the token generator from Factory.
 * validateXsrfToken returns none when the check passes or is explicitly skipped, and otherwise
 * returns a ready-made 403 response carrying the invalid-token message.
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

public class ValidateXsrfToken {
    private static final String ATLASSIAN_XSRF_TOKEN_COOKIE_KEY = "atlassian.xsrf.token";
    private ValidateXsrfToken() {
    }

    public static Collection<String> getXsrfTokenFromServletRequest(HttpServletRequest httpServletRequest) {
        final Cookie[] cookies = httpServletRequest.getCookies();
        // getCookies() returns null when the request carries no cookies
        if (cookies == null) return Collections.emptyList();
        // Cookie names are matched case-insensitively, and every matching cookie is kept, so
        // several candidate tokens may be returned.
        return Arrays.stream(cookies).filter(c -> ATLASSIAN_XSRF_TOKEN_COOKIE_KEY.equalsIgnoreCase(c.getName())).map(Cookie::getValue).collect(Collectors.toList());
    }

    private static boolean skipXsrfTokenValidation(HttpServletRequest httpServletRequest) {
        final String val = httpServletRequest.getHeader("X-Atlassian-Token");
        // Only the exact header value "no-check" bypasses validation, and the comparison is
        // case-sensitive.
        return "no-check".equals(val);
    }

    /**
     * None means the caller may proceed; a defined value is the FORBIDDEN response the caller
     * should return instead.
     */
    public static Option<Response> validateXsrfToken(final HttpServletRequest httpServletRequest, final Factory f) {

        if (skipXsrfTokenValidation(httpServletRequest)) return Option.none();

        final Collection<String> xsrfTokens = getXsrfTokenFromServletRequest(httpServletRequest);

        // One valid token is enough. With no matching cookies the loop never runs, and the request
        // is rejected.
        for (final String xsrfToken : xsrfTokens) {
            if (f.xsrfTokenGenerator.validateToken(httpServletRequest, xsrfToken)) return Option.none();
        }
        
        return Option.of(
            Rest.responseWithMessage(
                Response.Status.FORBIDDEN, VTE34InvalidXSRFToken.message(Option.of(f.i18nResolver))
            )
        );
    }
}
