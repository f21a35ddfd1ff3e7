// Host stand-in: a label on an issue.
package com.atlassian.jira.issue.label;

public interface Label {
    String getLabel();
}
