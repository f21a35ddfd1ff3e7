// Host stand-in: starts building a JQL query.
package com.atlassian.jira.jql.builder;

public final class JqlQueryBuilder {
    private JqlQueryBuilder() {
    }

    public static JqlClauseBuilder newClauseBuilder() {
        return new JqlClauseBuilder();
    }
}
