/*
 * Static helpers sit between calling code and Jira services. Each helper either unwraps a VJCUser
 * into the ApplicationUser or directory User that a service expects, or wraps a user that a
 * service returns into a new VJCUser. The helpers share no state. The private constructor leaves
 * the class usable only through its static methods. Search helpers pass the searcher's directory
 * User, while permission and issue helpers pass the ApplicationUser.
 */
package vivid.jiracompatibility;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.ProjectCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.query.Query;
import com.google.common.base.Optional;

import org.ofbiz.core.entity.GenericValue;

/**
 * The purpose of this class is to provide support for multiple Jira versions.
 */
@Scanned
public class VJCLibrary {
    
    /**
     * Blocks instantiation; every member is static.
     */
    private VJCLibrary() {}
    
    /**
     * The value is cast unchecked to a Crowd User, so passing any other type throws
     * ClassCastException.
     */
    public static VJCUser convertUserObject(final Object value) {
        return new VJCUser((User) value);
    }

    public static VJCUser getAssignee(Issue issue)
    {
        return new VJCUser(issue.getAssignee());
    }

    /**
     * Looks up by numeric issue id for the wrapped user; getUser yields null when the wrapper
     * holds no user.
     */
    public static Issue getIssueSecure(final JqlIssueSupport jqlIssueSupport, final long issueId, final VJCUser vividUser)
    {
        return jqlIssueSupport.getIssue(issueId, vividUser.getUser());
    }

    /**
     * Same as the id lookup above, but by issue key such as a project key plus number.
     */
    public static Issue getIssuesSecure(final JqlIssueSupport jqlIssueSupport, final String issueKey, final VJCUser vividUser)
    {
        return jqlIssueSupport.getIssue(issueKey, vividUser.getUser());
    }

    public static String getKeyForUser(final VJCUser vividUser)
    {
        return ApplicationUsers.getKeyFor(vividUser.getUser());
    }

    public static VJCUser getUser(final JiraAuthenticationContext jiraAuthenticationContext)
    {
        return new VJCUser(jiraAuthenticationContext.getUser());
    }

    public static VJCUser getReporter(Issue issue)
    {
        return new VJCUser(issue.getReporter());
    }

    public static VJCUser getUser(final QueryCreationContext queryCreationContext)
    {
        return new VJCUser(queryCreationContext.getApplicationUser());
    }

    public static VJCUser getUserByKey(final String userKey)
    {
        return new VJCUser(ApplicationUsers.byKey(userKey));
    }

    /**
     * The project custom field stores its value as a GenericValue row; that row's "id" column is
     * used to load the Project.
     */
    public static Project getValueFromIssue(final ProjectManager projectManager, final ProjectCFType customFieldType, final CustomField customField, final Issue issue)
    {
        final GenericValue genericValue = (GenericValue) customFieldType.getValueFromIssue(customField, issue);
        if (genericValue != null) {
            return projectManager.getProjectObj(genericValue.getLong("id"));
        }

        // A field with no value on this issue gives null rather than a Project.
        return null;
    }

    public static boolean hasPermission(final GlobalPermissionManager globalPermissionManager, final GlobalPermissionKey globalPermissionKey, final VJCUser vividUser)
    {
        return globalPermissionManager.hasPermission(globalPermissionKey, vividUser.getUser());
    }

    public static boolean hasPermission(final PermissionManager permissionManager, final ProjectPermissionKey projectPermissionKey, final Issue issue, final VJCUser vividUser)
    {
        return permissionManager.hasPermission(projectPermissionKey, issue, vividUser.getUser());
    }

    public static boolean hasPermission(final PermissionManager permissionManager, final ProjectPermissionKey projectPermissionKey, final Project project, final VJCUser vividUser)
    {
        return permissionManager.hasPermission(projectPermissionKey, project, vividUser.getUser());
    }

    /**
     * Unlike the other overloads, this asks hasProjects, which checks the permission across
     * projects rather than on one issue or project.
     */
    public static boolean hasPermission(final PermissionManager permissionManager, final ProjectPermissionKey projectPermissionKey, final VJCUser vividUser)
    {
        return permissionManager.hasProjects(projectPermissionKey, vividUser.getUser());
    }

    public static boolean isUserInGroup(final VJCUser vividUser, final String groupName, final GroupManager groupManager)
    {
        // Group membership needs the directory User form, and getIdiomaticUser throws
        // IllegalStateException if the wrapper is empty.
        return groupManager.isUserInGroup(vividUser.getIdiomaticUser(), groupManager.getGroup(groupName));
    }

    /**
     * Reads only the first license returned; with no licenses, or an unlimited one, the result is
     * absent. A first license capped at 500 users yields Optional.of(500).
     */
    public static Optional<Integer> jiraMaximumNumberOfUsers(JiraLicenseService licenseService)
    {
        final Iterable<LicenseDetails> licenses = licenseService.getLicenses();
        if (licenses.iterator().hasNext())
        {
            final LicenseDetails details = licenses.iterator().next();
            if (!details.isUnlimitedNumberOfUsers())
            {
                return Optional.of(details.getMaximumNumberOfUsers());
            }
        }
        return Optional.absent();
    }

    public static SearchService.ParseResult parseQuery(final SearchService searchService, final VJCUser searcher, final String jql)
    {
        // Tolerates a null searcher or an empty wrapper by parsing with a null user, unlike the
        // three search helpers below, which dereference the searcher directly.
        return searchService.parseQuery((searcher != null && searcher.getUser() != null) ? searcher.getUser().getDirectoryUser() : null, jql);
    }

    public static void pushMessage(final ReindexMessageManager reindexMessageManager, final String message) {
        // No user is attached to the reindex message; only the text is pushed.
        reindexMessageManager.pushMessage(null, message);
    }

    public static Query sanitiseSearchQuery(final SearchService searchService, final VJCUser searcher, final Query query) {
        // This helper and the two below need a non-null searcher that holds a user; otherwise
        // getUser().getDirectoryUser() throws NullPointerException.
        return searchService.sanitiseSearchQuery(searcher.getUser().getDirectoryUser(), query);
    }

    public static SearchResults search(final SearchService searchService, final VJCUser searcher, final Query query, final PagerFilter<?> filter) throws SearchException {
        // Results are paged by the given filter, and a SearchException from the service propagates
        // to the caller.
        return searchService.search(searcher.getUser().getDirectoryUser(), query, filter);
    }

    public static MessageSet validateQuery(final SearchService searchService, final VJCUser searcher, final Query query) {
        return searchService.validateQuery(searcher.getUser().getDirectoryUser(), query);
    }
}
