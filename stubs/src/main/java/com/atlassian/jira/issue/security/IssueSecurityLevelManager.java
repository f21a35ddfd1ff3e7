// Host stand-in: the issue security levels.
package com.atlassian.jira.issue.security;

public interface IssueSecurityLevelManager {
    String getIssueSecurityName(Long id);
}
