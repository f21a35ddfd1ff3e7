// Host stand-in: a JQL clause of a field, an operator and an operand.
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import java.util.Objects;

public class TerminalClauseImpl implements TerminalClause {
    private final String name;
    private final String operator;
    private final Operand operand;

    public TerminalClauseImpl(String name, String operator, Operand operand) {
        this.name = name;
        this.operator = operator;
        this.operand = operand;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The operator is plain text in this stub, whereas Jira's TerminalClause gives an Operator
     * enum.
     */
    @Override
    public String getOperator() {
        return operator;
    }

    @Override
    public Operand getOperand() {
        return operand;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TerminalClauseImpl && ((TerminalClauseImpl) o).name.equals(name)
                && ((TerminalClauseImpl) o).operator.equals(operator) && ((TerminalClauseImpl) o).operand.equals(operand);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, operator, operand);
    }

    @Override
    public String toString() {
        return name + " " + operator + " " + operand.getDisplayString();
    }
}
