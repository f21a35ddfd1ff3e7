/*
 * Implements a JQL function that returns component names, chosen by issues, projects, component
 * leads and component status. An ANTLR grammar parses the arguments into a Parameters listener,
 * created fresh for each call, whose exit callbacks collect the raw values. getValues gathers
 * components from the named issues and projects, or from every browsable project when neither is
 * given. It filters them by lead and status and emits the distinct names as query literals.
 * validate reports usage and parameter errors, and sanitiseOperand replaces each issue or project
 * argument the searcher cannot browse with its numeric id.
 */
package vivid.trace.jql.cs.fns;

import com.atlassian.jira.JiraDataType;
import com.atlassian.jira.JiraDataTypes;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.FunctionOperand;

import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.antlr.v4.runtime.tree.ParseTree;

import vivid.lib.messages.MessageSet;
import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;
import vivid.trace.jql.cs.params.AbstractCsJqlFnsParameters;
import vivid.trace.jql.cs.params.ComponentLeadParameter;
import vivid.trace.jql.cs.params.ComponentStatusParameter;
import vivid.trace.jql.cs.params.IssuesParameter;
import vivid.trace.jql.cs.params.Parameter;
import vivid.trace.jql.cs.params.ProjectsParameter;
import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

public class ComponentsJqlFunction
  extends AbstractCsJqlFunction {

  private static final String FUNCTION_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.fn.components.usage";

  private final Factory factory;

  /**
   * Inner, non-static class: its constructor reads the enclosing function's factory, so that field
   * must be set before any Parameters is created. A new instance is built for each parse, so
   * collected values never carry over between calls.
   */
  class Parameters
    extends AbstractCsJqlFnsParameters {

    final IssuesParameter issuesParameter = new IssuesParameter();
    final ComponentLeadParameter componentLeadParameter = new ComponentLeadParameter();
    final ProjectsParameter projectsParameter = new ProjectsParameter();
    final ComponentStatusParameter componentStatusParameter = new ComponentStatusParameter();

    Parameters(final Option<MessageSet> messageSetOption) {

      super(ComponentsJqlFunction.this.factory, ComponentsJqlFunction.this, messageSetOption);

      // These four are the only parameters this function's arguments can fill.
      super.registerParameters(io.vavr.collection.List.<Parameter>of(
        issuesParameter,
        componentLeadParameter,
        projectsParameter,
        componentStatusParameter));
    }

    @Override
    protected final ParseTree parseTree(CsJqlFnsParameterParser parser) {
      // Selects the grammar's start rule for this function's argument syntax.
      return parser.components_fn_parameter();
    }

    @Override
    public void exitIssue_p(CsJqlFnsParameterParser.Issue_pContext ctx) {
      // Passes the matched text as written to the issues parameter; the lead and project callbacks
      // below do the same.
      issuesParameter.addParameterValue(ctx.getText());
    }

    @Override
    public void exitComponentLead(CsJqlFnsParameterParser.ComponentLeadContext ctx) {
      componentLeadParameter.addParameterValue(ctx.getText());
    }

    @Override
    public void exitProjectParameter(CsJqlFnsParameterParser.ProjectParameterContext ctx) {
      projectsParameter.addParameterValue(ctx.getText());
    }

    @Override
    public void exitComponentStatusActive(CsJqlFnsParameterParser.ComponentStatusActiveContext ctx) {
      // The status rules carry no value text of their own, so a fixed enum constant is recorded
      // instead of the context text.
      componentStatusParameter.addParameterValue(ComponentStatusParameter.ComponentStatus.ACTIVE);
    }

    @Override
    public void exitComponentStatusArchived(CsJqlFnsParameterParser.ComponentStatusArchivedContext ctx) {
      componentStatusParameter.addParameterValue(ComponentStatusParameter.ComponentStatus.ARCHIVED);
    }

    @Override
    public void exitComponentStatusDeleted(CsJqlFnsParameterParser.ComponentStatusDeletedContext ctx) {
      componentStatusParameter.addParameterValue(ComponentStatusParameter.ComponentStatus.DELETED);
    }
  }

  public ComponentsJqlFunction(Factory factory) {
    this.factory = factory;
  }

  private Parameters parseArgsIntoParameters(List<String> args, Option<MessageSet> messageSetOption) {

    // A new Parameters is built on every call; the shared parser then walks the arguments into it.
    final Parameters parameters = new Parameters(messageSetOption);

    AbstractCsJqlFnsParameters.parseArgsIntoParameters(
      args,
      parameters,
      this,
      messageSetOption);

    return parameters;
  }

  @Nonnull
  @Override
  public JiraDataType getDataType() {
    return JiraDataTypes.COMPONENT;
  }

  @Override
  public String getFunctionUsageI18nKey() {
    return FUNCTION_USAGE_I18N_KEY;
  }

  @Override
  public int getMinimumNumberOfExpectedArguments() {
    // At least one argument is declared, but getValues and validate still handle an empty list
    // themselves.
    return 1;
  }

  @Nonnull
  @Override
  public List<QueryLiteral> getValues(
    @Nonnull QueryCreationContext queryCreationContext,
    @Nonnull FunctionOperand functionOperand,
    @Nonnull TerminalClause terminalClause) {

    final List<String> args = functionOperand.getArgs();

    // No arguments means no components, not every component. validate reports this same case as a
    // usage error.
    if (args.isEmpty()) {
      return new ArrayList<>();
    }

    // Parsed with no message set; problems are reported through validate instead.
    final Parameters parameters = parseArgsIntoParameters(args, Option.none());
    final ApplicationUser searcher = queryCreationContext.getApplicationUser();

    final Stream<ProjectComponent> components = itemsFromIssuesAndProjects(
      parameters.issuesParameter,
      parameters.projectsParameter,
      searcher,
      getFunctionName(),
      factory,
      Issue::getComponents,
      Project::getComponents);

    // An empty lead collection turns the lead filter off.
    final Collection<ApplicationUser> leadUsers = parameters.componentLeadParameter.validate(
      Option.none(),
      getFunctionName(),
      factory);

    // An empty status set turns the status filter off.
    final Set<ComponentStatusParameter.ComponentStatus> status = parameters.componentStatusParameter.validate();

    // Filters run before the names are taken. distinct then merges same-named components into one
    // literal: components named Web in two projects give a single literal Web.
    return components
      .filter(c -> leadUsers.isEmpty() || leadUsers.contains(c.getComponentLead()))
      .filter(c -> status.isEmpty() || componentStatusPredicate(status, c))
      .map(ProjectComponent::getName)
      .distinct()
      .map(n -> new QueryLiteral(functionOperand, n))
      .collect(Collectors.toList());
  }

  /**
   * A component passes if it matches any selected status. With {ACTIVE}, an archived component
   * gives false. With {DELETED}, a deleted, non-archived component gives true. A component that is
   * both archived and deleted can match ARCHIVED or DELETED but never ACTIVE.
   */
  private static boolean componentStatusPredicate(Set<ComponentStatusParameter.ComponentStatus> status, ProjectComponent c) {

    return status.contains(ComponentStatusParameter.ComponentStatus.ARCHIVED) && c.isArchived()
      || status.contains(ComponentStatusParameter.ComponentStatus.ACTIVE) && !c.isArchived() && !c.isDeleted()
      || status.contains(ComponentStatusParameter.ComponentStatus.DELETED) && c.isDeleted();
  }

  /**
   * An empty argument list yields the VTE3 usage error. Otherwise the arguments are parsed and the
   * issue, lead and project parameters are validated; component status is not checked here.
   */
  @Nonnull
  @Override
  public com.atlassian.jira.util.MessageSet validate(
    ApplicationUser searcher,
    @Nonnull FunctionOperand functionOperand,
    @Nonnull TerminalClause terminalClause) {

    final List<String> args = functionOperand.getArgs();

    if (args.isEmpty()) {

      return jiraMessageSetOfVTE3(
        factory,
        getFunctionName(),
        FUNCTION_USAGE_I18N_KEY);
    }

    // One message set is shared by parsing and the three validators, so all problems come back
    // together in the returned set.
    final Option<MessageSet> messageSetOption = Option.of(new MessageSet());
    final Parameters parameters = parseArgsIntoParameters(args, messageSetOption);

    parameters.issuesParameter.validate(Option.of(searcher), messageSetOption, getFunctionName(), factory);
    parameters.componentLeadParameter.validate(messageSetOption, getFunctionName(), factory);
    parameters.projectsParameter.validate(Option.of(searcher), messageSetOption, getFunctionName(), factory);

    return Jira.toJiraMessageSet(messageSetOption.get());
  }

  /**
   * Each argument is parsed on its own so it can be replaced in place. Issue arguments are checked
   * first, then project arguments, and any other argument, such as a lead or status, is copied
   * unchanged. Example: a hidden issue argument followed by a status argument becomes the issue's
   * id followed by the same status argument.
   */
  @Nonnull
  @Override
  public FunctionOperand sanitiseOperand(
    ApplicationUser searcher,
    @Nonnull FunctionOperand functionOperand) {

    final List<String> args = functionOperand.getArgs();
    boolean sanitised = false;
    // Gets one entry for each argument, so positions in the rewritten list match the original.
    final List<String> sanitisedArgs = new ArrayList<>(args.size());

    for (String arg : args) {

      final Parameters parameters = parseArgsIntoParameters(
        Collections.singletonList(arg),
        Option.none());

      if (parameters.issuesParameter.hasValues()) {

        final Option<String> sanitisedIssue = sanitiseOperandIssueParameter(parameters.issuesParameter, searcher, getFunctionName(), factory);

        if (sanitisedIssue.isDefined()) {
          sanitisedArgs.add(sanitisedIssue.get());
          sanitised = true;
        }
        else {
          sanitisedArgs.add(arg);
        }
      }
      else if (parameters.projectsParameter.hasValues()) {

        final Option<String> sanitisedProject = sanitiseOperandProjectParameter(parameters.projectsParameter, searcher, getFunctionName(), factory);

        if (sanitisedProject.isDefined()) {
          sanitisedArgs.add(sanitisedProject.get());
          sanitised = true;
        }
        else {
          sanitisedArgs.add(arg);
        }
      }
      else {

        sanitisedArgs.add(arg);
      }
    }

    // The original operand object is returned when no argument was replaced.
    return sanitised
      ? new FunctionOperand(functionOperand.getName(), sanitisedArgs)
      : functionOperand;
  }
}
