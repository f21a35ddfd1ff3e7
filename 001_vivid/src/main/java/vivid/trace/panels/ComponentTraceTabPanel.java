/*
 * Supplies a tab on a project component's browse page that shows the trace issue relation graph
 * scoped to that component. showPanel asks the project-contextual access control whether the
 * current user may see it. getHtml replaces the whole tab with the precondition violations HTML
 * whenever error-type violations exist, and otherwise defers to GenericTabPanel. The Velocity
 * parameters built here merge the shared in-context trace parameters, seeded with a component JQL
 * clause, with a localized description and an orphan-labelling flag.
 */
package vivid.trace.panels;

import com.atlassian.jira.plugin.componentpanel.BrowseComponentContext;
import com.atlassian.jira.plugin.componentpanel.impl.GenericTabPanel;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import vivid.jiracompatibility.VJCLibrary;
import vivid.trace.accesscontrols.ProjectContextualTraceVisibilityAccessControl;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.messages.MessageType;

@Scanned
public class ComponentTraceTabPanel extends GenericTabPanel {

  /**
   * Shared component factory: it provides the authentication context, project manager, add-on
   * preconditions and in-context parameter building.
   */
  private final Factory f;
  private final ProjectContextualTraceVisibilityAccessControl projectContextualTraceVisibilityAccessControl;

  public ComponentTraceTabPanel(final Factory factory,
                                @ComponentImport final FieldVisibilityManager fieldVisibilityManager,
                                final ProjectContextualTraceVisibilityAccessControl
                                    projectContextualTraceVisibilityAccessControl) {
    // Hands the factory's project manager and authentication context, plus the imported field
    // visibility manager, to GenericTabPanel.
    super(factory.projectManager, factory.jiraAuthenticationContext, fieldVisibilityManager);
    f = factory;
    this.projectContextualTraceVisibilityAccessControl = projectContextualTraceVisibilityAccessControl;
  }

  /**
   * The jql text keeps its own single quotes. For component id 10000 it is exactly 'jql =
   * component = 10000', quotes included.
   */
  protected Map<String, Object> createVelocityParams(BrowseComponentContext context) {
    final long componentId = context.getComponent().getId();
    // ImmutableMap.Builder throws on duplicate keys and null values. The shared parameters
    // therefore must not already contain description or labelOrphans. The built map is then copied
    // into a mutable HashMap. labelOrphans is the string "true", not a Boolean.
    return Maps.newHashMap(
        ImmutableMap.<String, Object>builder()
            .putAll(TraceComponents.inContextVelocityParams(
                /* jql */ "'jql = component = " + componentId + "'", context.getProject(), f))
            .put("description",
                authenticationContext.getI18nHelper().getText("vivid.trace.issue-relation-graph.description"))
            .put("labelOrphans", "true")
        .build()
    );
  }

  @Override
  public String getHtml(BrowseComponentContext context) {
    // Only error-type violations block rendering; other violation types still let the graph render
    // through the superclass.
    if (f.addOnPreconditions.hasViolationsOfTypes(MessageType.ERROR)) {
      return f.addOnPreconditions.violationsHtml();
    }
    return super.getHtml(context);
  }

  @Override
  public boolean showPanel(final BrowseComponentContext browseComponentContext) {
    // The user comes from the factory's authentication context via VJCLibrary, and the factory
    // itself is also passed to the access control.
    return projectContextualTraceVisibilityAccessControl.isVisibleToUser(
        browseComponentContext.getProject(),
        VJCLibrary.getUser(f.jiraAuthenticationContext),
        f);
  }

}
