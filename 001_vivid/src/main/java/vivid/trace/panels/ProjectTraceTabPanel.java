/*
 * Supplies a project browse tab that shows the trace issue relation graph for all issues of the
 * browsed project. The tab appears only when the running Jira is older than the version in
 * showPanel and the project-contextual access control admits the current user. getHtml returns the
 * add-on's precondition violations HTML instead of the tab whenever error-type violations exist.
 * Otherwise AbstractProjectTabPanel renders the tab from the Velocity parameters built here, which
 * add a localized description and an orphan flag to the shared in-context trace parameters.
 */
package vivid.trace.panels;

import com.atlassian.jira.plugin.projectpanel.impl.AbstractProjectTabPanel;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.browse.BrowseContext;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import vivid.jiracompatibility.VJCLibrary;
import vivid.trace.accesscontrols.ProjectContextualTraceVisibilityAccessControl;
import vivid.trace.components.AddOnInformation;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.VersionComparator;
import vivid.trace.messages.MessageType;

@Scanned
public class ProjectTraceTabPanel extends AbstractProjectTabPanel {

  /**
   * Used only to compare the running Jira version in showPanel.
   */
  private final AddOnInformation addOnInformation;
  private final Factory f;
  private final ProjectContextualTraceVisibilityAccessControl projectContextualTraceVisibilityAccessControl;

  public ProjectTraceTabPanel(final AddOnInformation addOnInformation,
                              final Factory factory,
                              final ProjectContextualTraceVisibilityAccessControl
                                  projectContextualTraceVisibilityAccessControl) {
    // Only the factory's authentication context goes to the superclass; the inherited
    // authenticationContext field is read later for the description text.
    super(factory.jiraAuthenticationContext);
    this.addOnInformation = addOnInformation;
    this.f = factory;
    this.projectContextualTraceVisibilityAccessControl = projectContextualTraceVisibilityAccessControl;
  }

  /**
   * For project key ABC the jql value is the string 'jql = project = ABC', with the single quotes
   * included. The key is inserted unquoted inside them.
   */
  protected Map<String, Object> createVelocityParams(BrowseContext context) {
    final Project project = context.getProject();
    final String projectKey = project.getKey();
    // Unlike the component tab, the map is returned as built and stays immutable, so later
    // attempts to add entries would throw. The builder also rejects a duplicate description or
    // labelOrphans key coming from the shared parameters.
    return ImmutableMap.<String, Object>builder()
        .putAll(TraceComponents.inContextVelocityParams(
            /* jql */ "'jql = project = " + projectKey + "'", project, f))
        .put("description",
            authenticationContext.getI18nHelper().getText("vivid.trace.issue-relation-graph.description"))
        .put("labelOrphans", "true")
        .build();
  }

  @Override
  public String getHtml(BrowseContext browseContext) {
    // Error-type violations replace the entire tab content; the superclass is not called in that
    // case.
    if (f.addOnPreconditions.hasViolationsOfTypes(MessageType.ERROR)) {
      return f.addOnPreconditions.violationsHtml();
    }
    return super.getHtml(browseContext);
  }

  /**
   * The && short-circuits, so on Jira versions at or after the cutoff the access control and user
   * lookup never run. The version test alone hides the tab there.
   */
  public boolean showPanel(final BrowseContext browseContext) {
    return
        /* Only shown on Jira versions before 6.4 */
        addOnInformation.isJiraVersion(VersionComparator.BEFORE, 6, 4) &&
        projectContextualTraceVisibilityAccessControl.isVisibleToUser(
            browseContext.getProject(),
            VJCLibrary.getUser(f.jiraAuthenticationContext),
            f);
  }

}
