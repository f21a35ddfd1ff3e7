/*
 * Describes project-role principals, whose id is the role's numeric id held as a string. Lookups
 * parse the id and ask the project role manager. isEqual checks the role within the context's
 * project, while projectRoleForId is also used by ACLAlgorithm, which checks the role across all
 * projects.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.security.roles.ProjectRole;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

public class ProjectRoleACPrincipal implements ACPrincipal, Providers.Provider<Factory> {
    public final static String TYPE_project_role = "project-role";

    @Override
    public String getKey() {
        return TYPE_project_role;
    }

    /**
     * A non-numeric id makes Long.valueOf throw NumberFormatException, which is reported as no
     * match.
     */
    @Override
    public boolean isEqual(final String id, final ACPrincipal.Context context) {
        try {
            ProjectRole projectRole = context.f.projectRoleManager.getProjectRole(Long.valueOf(id));
            if (!context.f.projectRoleManager.isUserInProjectRole(context.user, projectRole, context.project)) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Any exception, including a failed parse, yields none. A null role from the manager also
     * yields none because Option.of maps null to none.
     */
    public static Option<ProjectRole> projectRoleForId(String id, Factory factory) {
        try {
            ProjectRole projectRole = factory.projectRoleManager.getProjectRole(Long.parseLong(id));
            return Option.of(projectRole);
        } catch (Exception e) {
            // Noop.
        }
        return Option.none();
    }

    /**
     * Without a Factory no role can be looked up, so none is returned, unlike the group and system
     * principals, which fall back to the id.
     */
    @Override
    public Option<String> nameFor(String id, Option<Factory> factoryOption) {
        if (factoryOption.isDefined()) {
            Option<ProjectRole> projectRole = ProjectRoleACPrincipal.projectRoleForId(id, factoryOption.get());
            return projectRole.map(ProjectRole::getName);
        }
        return Option.none();
    }

    @Override
    public void provideData(Factory factory, java.util.Map<String, Object> accumulator) {
        Collection<ProjectRole> projectRoles = factory.projectRoleManager.getProjectRoles();
        List<java.util.Map> roles = new ArrayList<>(projectRoles.size());
        for (ProjectRole role: projectRoles) {
            // The id here is the role's numeric id, not a string.
            roles.add(HashMap.of("id", role.getId(), "name", role.getName(), "type", TYPE_project_role).toJavaMap());
        }
        accumulator.put(getKey(), roles);
    }
}
