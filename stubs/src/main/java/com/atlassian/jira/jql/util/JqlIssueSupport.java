// Host stand-in: finds issues by id or key, optionally as a user.
package com.atlassian.jira.jql.util;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

public interface JqlIssueSupport {
    Issue getIssue(long id);

    Issue getIssue(long id, ApplicationUser user);

    Issue getIssue(String issueKey);

    Issue getIssue(String issueKey, ApplicationUser user);
}
