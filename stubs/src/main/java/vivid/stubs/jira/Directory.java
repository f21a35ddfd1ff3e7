// Host stand-in: users, groups, projects and project roles with the global and project permissions, held in memory.
package vivid.stubs.jira;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.event.group.GroupDeletedEvent;
import com.atlassian.crowd.event.user.UserDeletedEvent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.ProjectDeletedEvent;
import com.atlassian.jira.event.role.ProjectRoleDeletedEvent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserKeyService;
import com.atlassian.jira.user.UserProjectHistoryManager;
import com.atlassian.jira.user.util.UserManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import vivid.stubs.jira.Entities.Actors;
import vivid.stubs.jira.Entities.GroupImpl;
import vivid.stubs.jira.Entities.ProjectImpl;
import vivid.stubs.jira.Entities.Role;
import vivid.stubs.jira.Entities.User;

public class Directory implements UserManager, GroupManager, UserKeyService, ProjectManager, ProjectRoleManager,
        PermissionManager, GlobalPermissionManager, UserProjectHistoryManager {

    final Map<String, User> users = new ConcurrentSkipListMap<>();          // by lower-case name
    final Map<String, String> keysByName = new ConcurrentHashMap<>();       // kept after deletion, as the host does
    final Map<String, GroupImpl> groups = new ConcurrentSkipListMap<>();    // by lower-case name
    final Map<Long, Role> roles = new ConcurrentSkipListMap<>();
    final Map<Long, ProjectImpl> projects = new ConcurrentSkipListMap<>();
    final Map<String, List<String>> globalPermissions;   // permission key -> groups
    final Map<String, List<String>> projectPermissions;  // permission key -> role names
    private final Map<String, Long> currentProjects = new ConcurrentHashMap<>();
    private final EventPublisher eventPublisher;
    private final IssueStore issueStore;

    Directory(final Data data, final EventPublisher eventPublisher, final IssueStore issueStore) {
        this.globalPermissions = data.globalPermissions() == null ? Map.of() : data.globalPermissions();
        this.projectPermissions = data.projectPermissions() == null ? Map.of() : data.projectPermissions();
        this.eventPublisher = eventPublisher;
        this.issueStore = issueStore;
    }

    // Users and groups

    @Override
    public Collection<ApplicationUser> getAllApplicationUsers() {
        return List.copyOf(users.values());
    }

    @Override
    public ApplicationUser getUserByKey(final String userKey) {
        return userKey == null ? null
                : users.values().stream().filter(u -> u.getKey().equals(userKey)).findFirst().orElse(null);
    }

    @Override
    public User getUserByName(final String userName) {
        return userName == null ? null : users.get(userName.toLowerCase());
    }

    @Override
    public String getKeyForUsername(final String username) {
        return username == null ? null : keysByName.get(username.toLowerCase());
    }

    /** For the start's HTTP Basic sign-in: an active user with this password. */
    public boolean checkPassword(final String name, final String password) {
        final User u = getUserByName(name);
        return u != null && u.isActive() && u.password() != null && u.password().equals(password);
    }

    @Override
    public Collection<Group> getAllGroups() {
        return List.copyOf(groups.values());
    }

    @Override
    public Group getGroup(final String groupName) {
        return groupName == null ? null : groups.get(groupName.toLowerCase());
    }

    @Override
    public boolean isUserInGroup(final ApplicationUser user, final Group group) {
        return group != null && isUserInGroup(user, group.getName());
    }

    @Override
    public boolean isUserInGroup(final ApplicationUser user, final String groupName) {
        final User u = user == null ? null : getUserByName(user.getName());
        return u != null && groupName != null && u.groups().contains(groupName.toLowerCase());
    }

    public synchronized void deleteUser(final String name) {
        final User u = users.remove(name.toLowerCase());
        if (u == null) return;
        projects.values().forEach(p -> p.roleActors().values().forEach(a -> a.userKeys().remove(u.getKey())));
        eventPublisher.publish(new UserDeletedEvent(u.getName()));
    }

    public synchronized void deleteGroup(final String name) {
        final GroupImpl g = groups.remove(name.toLowerCase());
        if (g == null) return;
        users.values().forEach(u -> u.groups().remove(name.toLowerCase()));
        projects.values().forEach(p -> p.roleActors().values().forEach(a -> a.groups().remove(name.toLowerCase())));
        eventPublisher.publish(new GroupDeletedEvent(g.getName()));
    }

    // Projects and project roles

    @Override
    public Project getProjectObj(final Long id) {
        return id == null ? null : projects.get(id);
    }

    @Override
    public Project getProjectObjByKey(final String projectKey) {
        return projects.values().stream().filter(p -> p.getKey().equalsIgnoreCase(projectKey)).findFirst().orElse(null);
    }

    @Override
    public Project getProjectObjByName(final String projectName) {
        return projects.values().stream().filter(p -> p.getName().equalsIgnoreCase(projectName)).findFirst().orElse(null);
    }

    @Override
    public List<Project> getProjectObjects() {
        return List.copyOf(projects.values());
    }

    @Override
    public List<Project> getProjects() {
        return getProjectObjects();
    }

    /** Removes the project with its issues and their links. */
    public synchronized void removeProject(final Project project) {
        if (projects.remove(project.getId()) == null) return;
        issueStore.removeIssuesOf(project.getId());
        eventPublisher.publish(new ProjectDeletedEvent(project.getId()));
    }

    @Override
    public ProjectRole getProjectRole(final Long id) {
        return id == null ? null : roles.get(id);
    }

    @Override
    public Collection<ProjectRole> getProjectRoles() {
        return List.copyOf(roles.values());
    }

    @Override
    public Collection<ProjectRole> getProjectRoles(final ApplicationUser user, final Project project) {
        return roles.values().stream().filter(r -> isUserInProjectRole(user, r, project)).map(r -> (ProjectRole) r).toList();
    }

    @Override
    public boolean isUserInProjectRole(final ApplicationUser user, final ProjectRole projectRole, final Project project) {
        final User u = user == null ? null : getUserByName(user.getName());
        final ProjectImpl p = project == null ? null : projects.get(project.getId());
        final Actors a = p == null || projectRole == null ? null : p.roleActors().get(projectRole.getId());
        return u != null && a != null && (a.userKeys().contains(u.getKey()) || a.groups().stream().anyMatch(u.groups()::contains));
    }

    public synchronized void deleteProjectRole(final ProjectRole projectRole) {
        if (roles.remove(projectRole.getId()) == null) return;
        projects.values().forEach(p -> p.roleActors().remove(projectRole.getId()));
        eventPublisher.publish(new ProjectRoleDeletedEvent(projectRole));
    }

    // Permissions: inactive users have none; anonymous users browse the public projects only.

    @Override
    public boolean hasPermission(final GlobalPermissionKey permissionKey, final ApplicationUser user) {
        final User u = user == null ? null : getUserByName(user.getName());
        return u != null && u.isActive()
                && (globalPermissions.getOrDefault(permissionKey.getKey(), List.of()).stream().anyMatch(g -> isUserInGroup(u, g))
                    || permissionKey == GlobalPermissionKey.ADMINISTER && hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, u));
    }

    @Override
    public boolean hasPermission(final ProjectPermissionKey permissionKey, final Issue issue, final ApplicationUser user) {
        return issue != null && hasPermission(permissionKey, issue.getProjectObject(), user);
    }

    @Override
    public boolean hasPermission(final ProjectPermissionKey permissionKey, final Project project, final ApplicationUser user) {
        final ProjectImpl p = project == null ? null : projects.get(project.getId());
        if (p == null || user != null && !user.isActive()) return false;
        if (p.anyoneMayBrowse() && permissionKey.equals(ProjectPermissions.BROWSE_PROJECTS)) return true;
        // Here a project permission can come only from project roles named in the data, or, for
        // browsing, from a project anyone may browse; the host's permission schemes can also grant
        // a permission directly to groups, to single users or to the project lead, and this stub
        // never does.
        return projectPermissions.getOrDefault(permissionKey.permissionKey(), List.of()).stream()
                .anyMatch(roleName -> roles.values().stream()
                        .anyMatch(r -> r.getName().equalsIgnoreCase(roleName) && isUserInProjectRole(user, r, p)));
    }

    @Override
    public boolean hasProjects(final ProjectPermissionKey permissionKey, final ApplicationUser user) {
        return !getProjects(permissionKey, user).isEmpty();
    }

    @Override
    public Collection<Project> getProjects(final ProjectPermissionKey permissionKey, final ApplicationUser user) {
        return projects.values().stream().filter(p -> hasPermission(permissionKey, p, user)).map(p -> (Project) p).toList();
    }

    // The project a user last visited

    /** The start records the project of each project page a user visits. */
    public void setCurrentProject(final ApplicationUser user, final Project project) {
        currentProjects.put(user == null ? "" : user.getKey(), project.getId());
    }

    /** The permission is the host's legacy number: 23 administer projects, else (10) browse. */
    @Override
    public Project getCurrentProject(final int permission, final ApplicationUser user) {
        final Project p = getProjectObj(currentProjects.get(user == null ? "" : user.getKey()));
        // Any legacy number other than 23 is checked here as browse, whereas the host checks
        // whichever permission that number names.
        return p != null && hasPermission(permission == 23 ? ProjectPermissions.ADMINISTER_PROJECTS
                : ProjectPermissions.BROWSE_PROJECTS, p, user) ? p : null;
    }
}
