// Host stand-in: the issue types.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;
import java.util.Collection;

public interface IssueTypeManager {
    IssueType getIssueType(String id);

    Collection<IssueType> getIssueTypes();
}
