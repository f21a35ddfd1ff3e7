/*
 * Supplies a tab on a version's browse page that shows the trace issue relation graph for issues
 * whose fix version is that version. showPanel delegates visibility to the project-contextual
 * access control for the browsed project and current user. getHtml substitutes the precondition
 * violations HTML when error-type violations exist, and otherwise lets GenericTabPanel render. The
 * Velocity parameters combine the shared in-context trace parameters, seeded with a fixVersion JQL
 * clause, with a localized description and an orphan-labelling flag.
 */
package vivid.trace.panels;

import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.plugin.versionpanel.BrowseVersionContext;
import com.atlassian.jira.plugin.versionpanel.impl.GenericTabPanel;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import vivid.jiracompatibility.VJCLibrary;
import vivid.trace.accesscontrols.ProjectContextualTraceVisibilityAccessControl;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.messages.MessageType;

@Scanned
public class VersionTraceTabPanel extends GenericTabPanel {

  /**
   * Shared factory that supplies the authentication context, i18n helper, add-on preconditions and
   * the in-context parameter builder.
   */
  private final Factory f;
  private final ProjectContextualTraceVisibilityAccessControl projectContextualTraceVisibilityAccessControl;

  public VersionTraceTabPanel(final Factory factory,
                              @ComponentImport final FieldVisibilityManager fieldVisibilityManager,
                              final ProjectContextualTraceVisibilityAccessControl
                                  projectContextualTraceVisibilityAccessControl,
                              @ComponentImport final SearchProvider searchProvider) {
    // GenericTabPanel for versions takes the factory's authentication context and the imported
    // search provider and field visibility manager. The order of arguments differs from the
    // component panel's superclass.
    super(factory.jiraAuthenticationContext, searchProvider, fieldVisibilityManager);
    f = factory;
    this.projectContextualTraceVisibilityAccessControl = projectContextualTraceVisibilityAccessControl;
  }

  /**
   * For version id 10100 the jql value is 'jql = fixVersion = 10100', single quotes included. The
   * description here comes from the factory's i18n helper rather than the inherited authentication
   * context.
   */
  protected Map<String, Object> createVelocityParams(final BrowseVersionContext context) {
    final long versionId = context.getVersion().getId();
    // The returned ImmutableMap cannot be modified afterwards. Building it throws if the shared
    // parameters already hold description or labelOrphans.
    return ImmutableMap.<String, Object>builder()
        .putAll(TraceComponents.inContextVelocityParams(
            /* jql */ "'jql = fixVersion = " + versionId + "'", context.getProject(), f))
        .put("description", f.getI18nHelper().getText("vivid.trace.issue-relation-graph.description"))
        .put("labelOrphans", "true")
        .build();
  }

  @Override
  public String getHtml(final BrowseVersionContext context) {
    // Any error-type precondition violation short-circuits rendering, and the violations HTML is
    // shown in place of the graph.
    if (f.addOnPreconditions.hasViolationsOfTypes(MessageType.ERROR)) {
      return f.addOnPreconditions.violationsHtml();
    }
    return super.getHtml(context);
  }

  @Override
  public boolean showPanel(BrowseVersionContext browseVersionContext) {
    // The current user is resolved through VJCLibrary from the factory's authentication context;
    // the factory is also handed to the access control.
    return projectContextualTraceVisibilityAccessControl.isVisibleToUser(
        browseVersionContext.getProject(),
        VJCLibrary.getUser(f.jiraAuthenticationContext),
        f);
  }

}
