// Host stand-in: builds a JQL query of one condition.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.TerminalClause;

public class JqlClauseBuilder {
    private TerminalClause clause;

    JqlClauseBuilder() {
    }

    public ConditionBuilder customField(Long id) {
        return new ConditionBuilder(this, "cf[" + id + "]");
    }

    /**
     * Keeps only the last condition; Jira's builder can join several.
     */
    JqlClauseBuilder set(TerminalClause clause) {
        this.clause = clause;
        return this;
    }

    public Query buildQuery() {
        return new QueryImpl(clause, clause.toString());
    }
}
