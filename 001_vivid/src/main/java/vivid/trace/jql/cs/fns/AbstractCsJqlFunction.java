/*
 * Shared base for JQL functions that turn issue and project parameters into results, check
 * licensing and sanitise operands. Subclasses parse their arguments into IssuesParameter and
 * ProjectsParameter objects, then call these static helpers. itemsFromIssuesAndProjects expands
 * the resolved issues and projects into items such as components. The sanitise helpers swap
 * references the searcher cannot browse for numeric ids. jiraMessageSetOfVTE3 builds the usage
 * error, and validateAddOnLicensing adds a licence error only when a message set is supplied.
 */
package vivid.trace.jql.cs.fns;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.jql.function.AbstractJqlFunction;
import com.atlassian.jira.plugin.jql.function.ClauseSanitisingJqlFunction;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;

import io.vavr.control.Option;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import vivid.lib.I18n;
import vivid.lib.messages.VTE3JqlFunctionIncorrectFunctionUsage;
import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;
import vivid.trace.jql.JqlMessageReportingAdapter;
import vivid.trace.jql.cs.params.IssuesParameter;
import vivid.trace.jql.cs.params.ProjectsParameter;
import vivid.trace.license.AddOnLicensing;

public abstract class AbstractCsJqlFunction
  extends AbstractJqlFunction
  implements ClauseSanitisingJqlFunction {

  /**
   * Validates both parameters for the searcher without collecting messages. It then maps each
   * issue and project to its items through the given functions and flattens the results.
   */
  protected static <T> Stream<T> itemsFromIssuesAndProjects(
    IssuesParameter issuesParameter,
    ProjectsParameter projectsParameter,
    ApplicationUser searcher,
    String jqlFunctionName,
    Factory factory,
    Function<Issue, Collection<T>> issueFunction,
    Function<Project, Collection<T>> projectFunction) {

    final Collection<Issue> issues = issuesParameter.validate(
      Option.of(searcher),
      Option.none(),
      jqlFunctionName,
      factory);

    final Collection<Project> projects = projectsParameter.validate(
      Option.of(searcher),
      Option.none(),
      jqlFunctionName,
      factory);

    // The fallback applies only when both resolved collections are empty, for example when only
    // lead or status arguments were given.
    if (issues.isEmpty() && projects.isEmpty()) {

      // Without issue or project parameters, take every project the searcher may browse
      final List<Project> allProjects = factory.projectManager.getProjects();

      return allProjects.stream()
        .filter(p -> factory.permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, p, searcher))
        .map(projectFunction)
        .flatMap(Collection::stream);
    }
    else {
      // Issue items come first, then project items. An item reachable both through an issue and
      // through a project appears twice, so callers that need unique results must remove
      // duplicates themselves.
      return Stream.concat(
        issues.stream().map(issueFunction).flatMap(Collection::stream),
        projects.stream().map(projectFunction).flatMap(Collection::stream)
      );
    }
  }

  /**
   * Key of the localized usage text shown in the VTE3 incorrect-usage error.
   */
  public abstract String getFunctionUsageI18nKey();

  /**
   * Resolves the usage text for the key and wraps one VTE3 message in the library MessageSet. It
   * then converts that set to Jira's MessageSet, the type that Jira's validate returns.
   */
  protected static MessageSet jiraMessageSetOfVTE3(Factory factory, String functionName, String functionUsageI18nKey) {

    final String functionUsage = I18n.getText(factory.i18nResolverAdapterOption, functionUsageI18nKey);

    return Jira.toJiraMessageSet(vivid.lib.messages.MessageSet.of(VTE3JqlFunctionIncorrectFunctionUsage.message(
      factory.i18nResolverAdapterOption,
      functionName,
      functionUsage)));
  }

  /**
   * Resolves issues with no searcher and no message set, so issues the searcher cannot see are
   * still found. Only the first resolved issue is inspected. If the searcher may not browse it,
   * the result is its id as a string: a hidden issue with id 10001 gives "10001". None means the
   * caller keeps the original argument.
   */
  protected static Option<String> sanitiseOperandIssueParameter(
    IssuesParameter issuesParameter,
    ApplicationUser searcher,
    String functionName,
    Factory factory) {

    final Collection<Issue> issues = issuesParameter.validate(Option.none(), Option.none(), functionName, factory);

    if (!issues.isEmpty()) {

      final Issue issue = issues.iterator().next();

      if (issue != null && !factory.permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, searcher)) {
        return Option.of(issue.getId().toString());
      }
    }

    return Option.none();
  }

  /**
   * Applies the same rule as for issues, to the first resolved project and its id.
   */
  protected static Option<String> sanitiseOperandProjectParameter(
    ProjectsParameter projectsParameter,
    ApplicationUser searcher,
    String functionName,
    Factory factory){

    final Collection<Project> projects = projectsParameter.validate(Option.none(), Option.none(), functionName, factory);

    if (!projects.isEmpty()) {

      final Project project = projects.iterator().next();

      if (project != null && !factory.permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, searcher)) {
        return Option.of(project.getId().toString());
      }
    }

    return Option.none();
  }

  @Nonnull
  protected static void validateAddOnLicensing(
    AddOnLicensing addOnLicensing,
    Factory factory,
    Option<vivid.lib.messages.MessageSet> messageSetOption,
    String functionName) {

    // Does nothing when no message set is supplied, so callers that pass none skip the licence
    // check entirely.
    if (messageSetOption.isDefined() && !addOnLicensing.isAddOnLicenseValid(factory.i18nResolverAdapterOption)) {

      // No relations parameters are given, so this adapter can never add direction warnings.
      final JqlMessageReportingAdapter adapter = new JqlMessageReportingAdapter(
        addOnLicensing,
        factory,
        functionName,
        /* relationsParametersOption */ Option.none());

      // The admin flag comes from the logged-in user of the authentication context, not from a
      // searcher argument.
      final boolean hasAnyJiraGlobalAdminPermission = Jira.hasAnyJiraGlobalAdminPermission(
        factory.globalPermissionManager,
        factory.jiraAuthenticationContext.getLoggedInUser());

      adapter.reportAddOnUnlicensed(messageSetOption.get(), hasAnyJiraGlobalAdminPermission);
    }
  }
}
