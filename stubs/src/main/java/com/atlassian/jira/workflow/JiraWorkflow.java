// Host stand-in: a workflow.
package com.atlassian.jira.workflow;

public interface JiraWorkflow {
    String getName();
}
