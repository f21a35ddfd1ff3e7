// Host stand-in: checks the XSRF token of a request.
package com.atlassian.jira.security.xsrf;

import jakarta.servlet.http.HttpServletRequest;

public interface XsrfTokenGenerator {
    boolean validateToken(HttpServletRequest request, String token);
}
