/*
 * Builds the Velocity context for the trace shown in a project context. It reads the Project from
 * the host context under "project" and passes a query string over that project's key to the shared
 * TraceComponents parameters. It then adds a translated description, the context name and flags.
 * The module parameters stored by init are merged in last.
 */
package vivid.trace.contextproviders;

import com.atlassian.jira.project.Project;
import com.atlassian.plugin.web.ContextProvider;

import io.vavr.collection.HashMap;

import java.util.Map;

import vivid.lib.I18n;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.UserPreferences;
import vivid.trace.license.AddOnLicensing;

@SuppressWarnings("unused")
public class ProjectTraceContextProvider implements ContextProvider
{
    /**
     * Key under which the host context supplies the current Project.
     */
    private static final String PROJECT_CONTEXT_KEY = "project";

    private final AddOnLicensing addOnLicensing;
    private final AddOnPreconditions addOnPreconditions;
    private final Factory factory;
    private final UserPreferences userPreferences;

    @SuppressWarnings("FieldCanBeLocal")
    private Map<String, String> additionalParams;

    public ProjectTraceContextProvider
        (
            final AddOnLicensing addOnLicensing,
            final AddOnPreconditions addOnPreconditions,
            final Factory factory,
            final UserPreferences userPreferences
        )
    {
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        this.factory = factory;
        this.userPreferences = userPreferences;
    }

    @Override
    public void init(final Map<String, String> params)
    {
        this.additionalParams = params;
    }

    @Override
    public Map<String, Object> getContextMap(final Map<String, Object> context)
    {
        // A context without a project gives null here, and project.getKey() below then throws
        // NullPointerException.
        final Project project = (Project) context.get(PROJECT_CONTEXT_KEY);

        // For project key "ABC", the first argument is the text 'jql = project = "ABC"', single
        // quotes included. On merge, vavr keeps this map's value on a collision, so computed
        // entries override same-named module parameters, the reverse of the issue provider.
        // labelOrphans is "true" here, where the issue context sets "false".
        return HashMap.<String, Object>ofAll
            (
                TraceComponents.inContextVelocityParams
                    (
                        "'jql = project = \"" + project.getKey() + "\"'",
                        project, addOnLicensing, addOnPreconditions,
                        factory, userPreferences
                    )
            )
            .put("description", I18n.getText
                (
                    factory.i18nResolverAdapterOption,
                    "vivid.trace.issue-relation-graph.description"
                ))
            .put("inContext", "project")
            .put("jiraMajorVersion", factory.jiraMajorVersion())
            .put("labelOrphans", "true")
            .merge(HashMap.ofAll(additionalParams))
            .toJavaMap()
        ;
    }
}
