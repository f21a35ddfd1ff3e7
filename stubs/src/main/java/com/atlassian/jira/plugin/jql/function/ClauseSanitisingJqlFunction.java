// Host stand-in: a JQL function that hides from a user the arguments they may not see.
package com.atlassian.jira.plugin.jql.function;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.operand.FunctionOperand;

public interface ClauseSanitisingJqlFunction extends JqlFunction {
    FunctionOperand sanitiseOperand(ApplicationUser searcher, FunctionOperand operand);
}
