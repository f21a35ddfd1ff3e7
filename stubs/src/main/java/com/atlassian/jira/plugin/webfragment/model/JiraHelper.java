// Host stand-in: the request a web fragment is rendered for.
package com.atlassian.jira.plugin.webfragment.model;

import jakarta.servlet.http.HttpServletRequest;

public class JiraHelper {
    private final HttpServletRequest request;

    public JiraHelper(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
