// Host stand-in: the data type a JQL function yields.
package com.atlassian.jira;

public interface JiraDataType {
}
