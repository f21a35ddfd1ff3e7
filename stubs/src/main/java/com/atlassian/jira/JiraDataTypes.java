// Host stand-in: the data types of JQL values.
package com.atlassian.jira;

public final class JiraDataTypes {
    public static final JiraDataType COMPONENT = new Named("component");
    public static final JiraDataType ISSUE = new Named("issue");
    public static final JiraDataType PROJECT = new Named("project");
    public static final JiraDataType PROJECT_ROLE = new Named("projectrole");

    private JiraDataTypes() {
    }

    private record Named(String name) implements JiraDataType {
        @Override
        public String toString() {
            return name;
        }
    }
}
