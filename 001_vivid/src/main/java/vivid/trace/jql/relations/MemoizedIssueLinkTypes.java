/*
 * Returns the issue-link type ids that traversal from a project's issues may follow. Normally this
 * is the parameters' single effective collection. When the deprecated project-configuration flag
 * is set, the enabled ids are read per project and converted from strings to longs, with lookups
 * keyed by project id in a map owned by this instance.
 */
package vivid.trace.jql.relations;

import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import vivid.lib.Primitives;
import vivid.trace.components.ProjectConfigurations;

public class MemoizedIssueLinkTypes {

	private final RelationsParameters params;
	private final ProjectConfigurations projectConfigurations;

	public MemoizedIssueLinkTypes(final RelationsParameters params, final ProjectConfigurations projectConfigurations) {
		this.params = params;
		this.projectConfigurations = projectConfigurations;
	}

	/**
	 * Keyed by project id. execute creates one instance per run, so entries last only for that
	 * run.
	 */
	private final Map<Long, Supplier<Collection<Long>>> memo = new HashMap<>();

	public Collection<Long> get(final Project project) {
		// per-project lookup applies only with the deprecated project configuration flag
		if (!params.isProjectConfigDeprecatedFlag()) {
			return params.getEffectiveIssueLinkTypes();
		}
		final Long projectId = project.getId();
		if (!memo.containsKey(projectId)) {
			// A supplier is stored, not its result, so the configuration read and the conversion
			// run each time get invokes it.
			memo.put(projectId, () -> {
				final Set<String> enabledIssueLinkTypeIdStrings = projectConfigurations.getEnabledIssueLinkTypeIds(project);
				// The configuration yields ids as strings. They are converted to longs to match
				// the link-type ids that traversal filters on.
				return Primitives.asLongs(enabledIssueLinkTypeIdStrings);
			});
		}
		return memo.get(projectId).get();
	}

}
