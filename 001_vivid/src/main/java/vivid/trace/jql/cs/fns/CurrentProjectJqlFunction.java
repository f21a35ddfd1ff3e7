/*
 * Implements a JQL function with no arguments that yields the id of the searcher's current
 * project, taken from Jira's user project history. The lookup in currentProjectForUser is
 * package-private and is reused by the project-roles function. validate rejects any argument with
 * the VTE3 usage error.
 */
package vivid.trace.jql.cs.fns;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserProjectHistoryManager;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import io.vavr.control.Option;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;

public class CurrentProjectJqlFunction
  extends AbstractJqlFunction {

  private static final String FUNCTION_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.fn.current-project.usage";

  private final Factory factory;
  private final UserProjectHistoryManager userProjectHistoryManager;

  public CurrentProjectJqlFunction(
    Factory factory,
    @ComponentImport UserProjectHistoryManager userProjectHistoryManager) {

    this.factory = factory;
    this.userProjectHistoryManager = userProjectHistoryManager;
  }

  /**
   * Wraps the current project, which may be null, in a vavr Option. A user with no current project
   * therefore gives none instead of a null that callers would have to check.
   */
  static Option<Project> currentProjectForUser(
    ApplicationUser applicationUser,
    UserProjectHistoryManager userProjectHistoryManager) {

    final Project project = userProjectHistoryManager.getCurrentProject(
      10, // legacy numeric id of the Browse Projects permission
      applicationUser);

    return Option.of(project);
  }

  @Nonnull
  @Override
  public JiraDataType getDataType() {
    return JiraDataTypes.PROJECT;
  }

  @Override
  public int getMinimumNumberOfExpectedArguments() {
    // Zero arguments are expected, and validate enforces that the list stays empty.
    return 0;
  }

  @Nonnull
  @Override
  public List<QueryLiteral> getValues(
    @Nonnull QueryCreationContext queryCreationContext,
    @Nonnull FunctionOperand functionOperand,
    @Nonnull TerminalClause terminalClause) {

    final Option<Project> currentProjectOption = currentProjectForUser(
      queryCreationContext.getApplicationUser(),
      userProjectHistoryManager);

    // With no current project the result is an empty list, so the clause gets no literal rather
    // than an error.
    return currentProjectOption.isDefined()
      ? Collections.singletonList(new QueryLiteral(functionOperand, currentProjectOption.get().getId()))
      : Collections.emptyList();
  }

  @Nonnull
  @Override
  public MessageSet validate(
    ApplicationUser applicationUser,
    @Nonnull FunctionOperand functionOperand,
    @Nonnull TerminalClause terminalClause) {

    final List<String> args = functionOperand.getArgs();

    // Any argument at all is a usage error, because the function takes none.
    if (!args.isEmpty()) {

      return AbstractCsJqlFunction.jiraMessageSetOfVTE3(
        factory,
        getFunctionName(),
        FUNCTION_USAGE_I18N_KEY);
    }

    return Jira.emptyJiraMessageSet();
  }
}
