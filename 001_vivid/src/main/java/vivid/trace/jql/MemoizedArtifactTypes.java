/*
 * Caches, per project id, the lookup of a project's enabled artifact type ids, which the relations
 * filter uses to test an issue's type. When the parameters' project-config flag is off, the
 * parameters' effective artifact types are returned for every project instead.
 */
package vivid.trace.jql;

import vivid.trace.jql.relations.RelationsParameters;
import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import vivid.trace.components.ProjectConfigurations;

public class MemoizedArtifactTypes {

    private final RelationsParameters params;

    private final ProjectConfigurations projectConfigurations;

    public MemoizedArtifactTypes(RelationsParameters params, ProjectConfigurations projectConfigurations) {
        this.params = params;
        this.projectConfigurations = projectConfigurations;
    }

    // per project id, a supplier of the project's enabled artifact type ids
    private final Map<Long, Supplier<Collection<String>>> memo = new HashMap<>();

    public Collection<String> get(Project project) {
        if (!params.isProjectConfigDeprecatedFlag())
            return params.getEffectiveArtifactTypes();
        else {
            Long projectId = project.getId();
            // The stored lambda captures the first Project object seen for each id, and later
            // calls with the same id reuse it.
            if (!memo.containsKey(projectId))
                memo.put(projectId, () -> projectConfigurations.getEnabledArtifactTypeIds(project));
            // The call goes through the stored supplier, so the result comes from
            // ProjectConfigurations at the time of this call.
            return memo.get(projectId).get();
        }
    }

}
