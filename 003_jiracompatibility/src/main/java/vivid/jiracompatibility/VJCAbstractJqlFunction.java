/*
 * Adapts the platform's JQL function callbacks so that subclasses work with a VJCUser instead of a
 * raw ApplicationUser. Each override wraps the incoming user and passes it to the matching
 * abstract overload.
 */
package vivid.jiracompatibility;

import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.plugin.jql.function.ClauseSanitisingJqlFunction;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import javax.annotation.Nonnull;

public abstract class VJCAbstractJqlFunction extends AbstractJqlFunction implements ClauseSanitisingJqlFunction {

    @Nonnull
    @Override
    public FunctionOperand sanitiseOperand(
            ApplicationUser applicationUser, @Nonnull FunctionOperand functionOperand) {

        // A null user is not rejected here; it becomes a VJCUser whose hasUser() is false, so
        // implementations must handle that case.
        return sanitiseOperand(new VJCUser(applicationUser), functionOperand);
    }

    public abstract FunctionOperand sanitiseOperand(VJCUser user, FunctionOperand functionOperand);

    @Nonnull
    @Override
    public MessageSet validate(
            ApplicationUser applicationUser,
            @Nonnull FunctionOperand functionOperand,
            @Nonnull TerminalClause terminalClause) {

        return validate(new VJCUser(applicationUser), functionOperand, terminalClause);
    }

    public abstract MessageSet validate(VJCUser user, FunctionOperand functionOperand, TerminalClause terminalClause);
}
