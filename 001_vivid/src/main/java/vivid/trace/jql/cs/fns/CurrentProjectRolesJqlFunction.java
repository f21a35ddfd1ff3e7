/*
 * Implements a JQL function with no arguments that yields the ids of the project roles the
 * searcher holds in their current project. It reuses CurrentProjectJqlFunction's lookup to find
 * the current project from the user's project history. It then asks the project role manager for
 * that user's roles in that project. validate rejects any argument with the VTE3 usage error.
 */
package vivid.trace.jql.cs.fns;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserProjectHistoryManager;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;

public class CurrentProjectRolesJqlFunction
  extends AbstractJqlFunction {

  private static final String FUNCTION_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.fn.current-project-roles.usage";

  private final Factory factory;
  private final UserProjectHistoryManager userProjectHistoryManager;

  public CurrentProjectRolesJqlFunction(
    Factory factory,
    @ComponentImport UserProjectHistoryManager userProjectHistoryManager) {

    this.factory = factory;
    this.userProjectHistoryManager = userProjectHistoryManager;
  }

  @Nonnull
  @Override
  public JiraDataType getDataType() {
    return JiraDataTypes.PROJECT_ROLE;
  }

  @Override
  public int getMinimumNumberOfExpectedArguments() {
    return 0;
  }

  @Nonnull
  @Override
  public List<QueryLiteral> getValues(
    @Nonnull QueryCreationContext queryCreationContext,
    @Nonnull FunctionOperand functionOperand,
    @Nonnull TerminalClause terminalClause) {

    // The user comes from the query creation context, and is used both for the current project and
    // for the role lookup.
    final ApplicationUser searcher = queryCreationContext.getApplicationUser();
    final Option<Project> currentProjectOption = CurrentProjectJqlFunction.currentProjectForUser(searcher, userProjectHistoryManager);

    // Without a current project there is no project to look roles up in, so no literals are
    // returned.
    if (currentProjectOption.isEmpty()) {
      return Collections.emptyList();
    }

    // Asks for the roles this searcher holds in that one project.
    final Collection<ProjectRole> projectRoles = factory.projectRoleManager.getProjectRoles(searcher, currentProjectOption.get());

    // A null role collection is treated the same as an empty one.
    if (projectRoles == null) {
      return Collections.emptyList();
    }

    // Each role becomes a literal of its numeric id, in the order the manager returned them.
    // vavr's asJava exposes the result as the java.util.List this method must return.
    return Stream.ofAll(projectRoles)
      .map(r -> new QueryLiteral(functionOperand, r.getId()))
      .asJava();
  }

  @Nonnull
  @Override
  public MessageSet validate(
    ApplicationUser searcher,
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
