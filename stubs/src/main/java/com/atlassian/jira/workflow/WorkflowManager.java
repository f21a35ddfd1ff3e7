// Host stand-in: the workflows of issues.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;

public interface WorkflowManager {
    JiraWorkflow getWorkflow(Issue issue);
}
