package vivid.trace.contextproviders;

import com.atlassian.jira.project.Project;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Map;

import vivid.trace.accesscontrols.ProjectContextualTraceVisibilityAccessControl;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;

/**
 * Implements a context provider for the project configuration summary.
 * <p>
 * @see ProjectContextualTraceVisibilityAccessControl
 */
public class ProjectConfigurationSummaryContextProvider implements ContextProvider {

    /**
     * The context key of the project.
     */
    private static final String PROJECT_CONTEXT_KEY = "project";

    /**
     * The factory for this add-on.
     */
    final private Factory factory;

    /**
     * The project configurations.
     */
    final private ProjectConfigurations projectConfigurations;

    /**
     * Provides the project contextual trace visibility settings.
     */
    final private ProjectContextualTraceVisibilityAccessControl projectContextualTraceVisibilityAccessControl;

    /**
     * All parameters from the {@code init} method.
     */
    private Map<String, String> additionalParams;

    /**
     * All three collaborators are kept for getContextMap; none is checked for null.
     */
    public ProjectConfigurationSummaryContextProvider(final Factory factory,
            final ProjectConfigurations projectConfigurations,
            final ProjectContextualTraceVisibilityAccessControl projectContextualTraceVisibilityAccessControl) {
        this.factory = factory;
        this.projectConfigurations = projectConfigurations;
        this.projectContextualTraceVisibilityAccessControl = projectContextualTraceVisibilityAccessControl;
    }

    @Override
    public void init(final Map<String, String> params) throws PluginParseException {
        // These parameters are merged into every context map, so init must run before
        // getContextMap.
        this.additionalParams = params;
    }

    /**
     * The context must hold a Project under "project". ImmutableMap.Builder rejects null values
     * and duplicate keys at build. Either a null project or an init parameter named contextPath,
     * i18n, issueContextTraceDisplayFormat, project or projectContextualTraceVisibility makes this
     * call throw.
     */
    @Override
    public Map<String, Object> getContextMap(final Map<String, Object> context) {

        // Read the project in.
        final Project project = (Project) context.get(PROJECT_CONTEXT_KEY);
        // Both lookups depend on the project taken from the incoming context.
        final String issueContextTraceDisplayFormat = this.projectConfigurations.getIssueContextTraceDisplayFormat(project);
        final Collection<Map<String, String>> projectContextualTraceVisibility = this.projectContextualTraceVisibilityAccessControl
                .get(project, ProjectContextualTraceVisibilityAccessControl.OptionalFields.NAME);

        // Add our additional parameters
        return ImmutableMap.<String, Object>builder()
                // Add the parameters given in the atlassian-plugin.xml.
                .putAll(this.additionalParams)
                // Add the context path.
                .put("contextPath", this.factory.getContextPath())
                // Add the I18N helper for translations.
                .put("i18n", this.factory.getI18nHelper())
                // Add the issue display format.
                .put("issueContextTraceDisplayFormat", issueContextTraceDisplayFormat).put(PROJECT_CONTEXT_KEY, project)
                // Add the project contextual trace visibility.
                .put("projectContextualTraceVisibility", projectContextualTraceVisibility)
                // Build the map.
                .build();
    }
}
