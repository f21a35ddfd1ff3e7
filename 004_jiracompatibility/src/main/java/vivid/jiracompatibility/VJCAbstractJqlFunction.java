/*
 * Bridges Jira's JQL function callbacks, which hand over a Crowd User, to overloads that take a
 * VJCUser instead. Each concrete method wraps the searcher in a new VJCUser and forwards to its
 * abstract counterpart with the operand and clause unchanged. A subclass therefore implements only
 * the VJCUser versions and never touches the raw User type.
 */
package vivid.jiracompatibility;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.plugin.jql.function.ClauseSanitisingJqlFunction;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import javax.annotation.Nonnull;

/**
 * When implementing JQL functions, this class allows for a single set of methods
 * to be implemented, which support the VJC user class.
 */
public abstract class VJCAbstractJqlFunction extends AbstractJqlFunction implements ClauseSanitisingJqlFunction {
    
    @Nonnull
    public FunctionOperand sanitiseOperand(final User searcher, @Nonnull final FunctionOperand operand) {
        // A fresh wrapper is built on every call, so the function keeps no user state between
        // calls.
        return sanitiseOperand(new VJCUser(searcher), operand);
    }
    
    public abstract FunctionOperand sanitiseOperand(VJCUser searcher, FunctionOperand operand);
    
    @Nonnull
    public MessageSet validate(final User searcher, @Nonnull final FunctionOperand operand, @Nonnull final TerminalClause terminalClause) {
        return validate(new VJCUser(searcher), operand, terminalClause);
    }
    
    public abstract MessageSet validate(VJCUser searcher, FunctionOperand operand, TerminalClause terminalClause);
}
