// Host stand-in: a JQL clause of a field, an operator and an operand.
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;

public interface TerminalClause extends Clause {
    Operand getOperand();

    String getOperator();
}
