/*
 * Decides which entries of an access control list apply to a user. Each entry is a map with
 * aspect, type and id keys. accessAcesP turns the aspect into a TraceConfigurationAccess level and
 * keeps entries whose level passes the caller's predicate. It then asks isMemberP whether the user
 * belongs to the principal that the type and id name. hasAccessP stops at the first such entry,
 * while callers that need every matching entry pass ALL_ACES.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import vivid.trace.components.Factory;

@Named
public class ACLAlgorithm {
    private final Factory factory;

    @Inject
    public ACLAlgorithm(Factory factory) {
        this.factory = factory;
    }

    /**
     * Controls whether accessAcesP returns as soon as one entry matches or scans the whole list.
     */
    public enum Mode {
        FIRST_ACE_ONLY, ALL_ACES
    }

    public boolean hasAccessP(
            final Collection<Map<String, String>> acl,
            final ApplicationUser user,
            final Predicate<Option<TraceConfigurationAccessControl.TraceConfigurationAccess>> accessP)
    {
        return !accessAcesP(acl, user, accessP, Mode.FIRST_ACE_ONLY).isEmpty();
    }

    /**
     * Entries are checked in the list's iteration order, so with FIRST_ACE_ONLY the result is the
     * earliest match; a null or empty list yields an empty result in either mode. Example: with
     * the predicate EDITOR::satisfies and entries [viewer/system/everyone, owner/group/g], the
     * first fails the level test and the second is returned only if the user is in group g.
     */
    public Collection<Map<String, String>> accessAcesP(
            final Collection<Map<String, String>> acl,
            final ApplicationUser user,
            final Predicate<Option<TraceConfigurationAccessControl.TraceConfigurationAccess>> accessP,
            Mode mode)
    {
        if (acl == null || acl.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String, String>> aces = new ArrayList<>();
        for (Map<String, String> ace: acl) {
            Option<TraceConfigurationAccessControl.TraceConfigurationAccess> access =
                    TraceConfigurationAccessControl.TraceConfigurationAccess.getByValue(ace.get("aspect"));
            if (accessP.test(access)) {
                String type = ace.get("type");
                String id = ace.get("id");
                if (isMemberP(user, type, id)) {
                    if (mode == Mode.FIRST_ACE_ONLY) {
                         return Collections.singletonList(ace);
                    }
                    aces.add(ace);
                }
            }
        }
        return aces;
    }

    /**
     * Group ids are group names. A project-role id matches if the user holds that role in any
     * project. signed-in-users needs a non-null active user, and everyone matches anyone,
     * including a null user. A user id must equal the user's key and resolve to an active user.
     * Unknown types and unrecognised system ids give false.
     */
    private boolean isMemberP(ApplicationUser user, String type, String id) {
        switch (type) {
            case GroupACPrincipal.TYPE_group:
                if (factory.groupManager.isUserInGroup(user, id)) {
                    return true;
                }
                break;
            case ProjectRoleACPrincipal.TYPE_project_role: {
                Option<ProjectRole> projectRole = ProjectRoleACPrincipal.projectRoleForId(id, factory);
                if (projectRole.isDefined()) {
                    List<Project> projects = factory.projectManager.getProjects();
                    for (Project project: projects) {
                        if (factory.projectRoleManager.isUserInProjectRole(user, projectRole.get(), project)) {
                            return true;
                        }
                    }
                }
                break;
            }
            case SystemACPrincipal.TYPE_system:
                if (SystemACPrincipal.ID_signed_in_users.equals(id)) {
                    return user != null && user.isActive();
                }
                if (SystemACPrincipal.ID_everyone.equals(id)) {
                    return true;
                }
                break;
            case "user":
                if (user != null && user.getKey().equals(id)) {
                    ApplicationUser idUser = factory.userManager.getUserByKey(id);
                    return idUser != null && idUser.isActive();
                }
                break;
            default:
                return false;
        }
        return false;
    }
}
