// Host stand-in: a context a custom field applies in.
package com.atlassian.jira.issue.context;

public interface JiraContextNode {
    boolean isGlobal();
}
