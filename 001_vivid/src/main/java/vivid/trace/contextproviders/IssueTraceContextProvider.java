/*
 * Builds the Velocity context for the trace shown on an issue. The plugin framework hands the
 * module's parameters to init, and getContextMap reads them, so init must run first. getContextMap
 * takes the Issue from the host context under "issue", passes it to the static contextMap, and
 * merges the result with those parameters. contextMap starts from the TraceComponents parameters
 * shared with the project view and adds issue-specific keys, including a new random render task id
 * on every call.
 */
package vivid.trace.contextproviders;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.web.ContextProvider;

import io.vavr.collection.HashMap;

import java.util.Map;
import java.util.UUID;

import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.ProjectConfigurations;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.UserPreferences;
import vivid.trace.license.AddOnLicensing;

@SuppressWarnings("unused")
public class IssueTraceContextProvider implements ContextProvider
{
    /**
     * Key under which the host context supplies the current Issue.
     */
    private static final String ISSUE_CONTEXT_KEY = "issue";

    private final AddOnLicensing addOnLicensing;
    private final AddOnPreconditions addOnPreconditions;
    private final Factory factory;
    private final ProjectConfigurations projectConfigurations;
    private final UserPreferences userPreferences;

    /**
     * Module descriptor parameters stored by init and merged into every context map.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Map<String, String> additionalParams;

    public IssueTraceContextProvider
        (
            final AddOnLicensing addOnLicensing,
            final AddOnPreconditions addOnPreconditions,
            final Factory factory,
            final ProjectConfigurations projectConfigurations,
            final UserPreferences userPreferences
        )
    {
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        this.factory = factory;
        this.projectConfigurations = projectConfigurations;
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
        // A context without an issue gives null here, and contextMap then throws
        // NullPointerException at issue.getProjectObject().
        final Issue issue = (Issue) context.get(ISSUE_CONTEXT_KEY);
        // vavr's merge keeps this map's value on a key collision, so a module parameter overrides
        // a computed entry with the same name.
        return HashMap.<String, Object>ofAll(additionalParams)
                .merge(HashMap.<String, Object>ofAll
                    (
                        contextMap(addOnLicensing, factory, issue,
                            addOnPreconditions, projectConfigurations,
                            userPreferences))
                    )
                .toJavaMap();
    }

    /**
     * Static, taking every dependency as an argument, so it relies on no instance state and can be
     * called without an instance.
     */
    public static Map<String, Object> contextMap
        (
            final AddOnLicensing addOnLicensing,
            final Factory factory,
            final Issue issue,
            final AddOnPreconditions addOnPreconditions,
            final ProjectConfigurations projectConfigurations,
            final UserPreferences userPreferences
        )
    {
        final Project project = issue.getProjectObject();
        // Keys added after ofAll replace any same-named keys from inContextVelocityParams. Here
        // the trace query passed in is just the issue key, for example "ABC-12". labelOrphans is
        // the string "false", not a boolean. renderTaskId is a new UUID on every call, so two
        // renders of the same issue get different ids.
        return HashMap.<String, Object>ofAll
            (
                TraceComponents.inContextVelocityParams
                    (
                        issue.getKey(), project, addOnLicensing,
                        addOnPreconditions, factory, userPreferences
                    )
            )
            .put("currentIssueKey", issue.getKey())
            .put("inContext", "issue")
            .put("jiraMajorVersion", factory.jiraMajorVersion())
            .put("issue-context-trace-display-format",
                projectConfigurations.getIssueContextTraceDisplayFormat(project))
            .put("labelOrphans", "false")
            .put("renderTaskId", UUID.randomUUID().toString())
            .toJavaMap()
        ;
    }
}
