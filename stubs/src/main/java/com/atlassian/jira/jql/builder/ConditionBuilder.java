// Host stand-in: builds one condition of a JQL clause on a field.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.SingleValueOperand;

public class ConditionBuilder {
    private final JqlClauseBuilder builder;
    private final String field;

    ConditionBuilder(JqlClauseBuilder builder, String field) {
        this.builder = builder;
        this.field = field;
    }

    public JqlClauseBuilder notEq(long value) {
        return builder.set(new TerminalClauseImpl(field, "!=", new SingleValueOperand(value)));
    }
}
