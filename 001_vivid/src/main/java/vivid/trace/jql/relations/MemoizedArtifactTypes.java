/*
 * Returns the artifact types that traversal from a project's issues should visit. Normally this is
 * the parameters' single effective set. When the deprecated project-configuration flag is set, the
 * enabled types are read per project, and the lookups are keyed by project id in a map owned by
 * this instance.
 */
package vivid.trace.jql.relations;

import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import vivid.trace.components.ProjectConfigurations;

public class MemoizedArtifactTypes {

	private final RelationsParameters params;
	private final ProjectConfigurations projectConfigurations;

	public MemoizedArtifactTypes(final RelationsParameters params, final ProjectConfigurations projectConfigurations) {
		this.params = params;
		this.projectConfigurations = projectConfigurations;
	}

	/**
	 * Keyed by project id. execute creates one instance per run, so entries last only for that
	 * run.
	 */
	private final Map<Long, Supplier<Collection<String>>> memo = new HashMap<>();

	public Collection<String> get(final Project project) {
		// per-project lookup applies only with the deprecated project configuration flag
		if (!params.isProjectConfigDeprecatedFlag()) {
			return params.getEffectiveArtifactTypes();
		}
		final Long projectId = project.getId();
		if (!memo.containsKey(projectId)) {
			// What is stored is a supplier rather than its result, so getEnabledArtifactTypeIds
			// runs each time get invokes it below.
			memo.put(projectId, () -> {
				return projectConfigurations.getEnabledArtifactTypeIds(project);
			});
		}
		return memo.get(projectId).get();
	}

}
