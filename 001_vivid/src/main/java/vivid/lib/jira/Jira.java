package vivid.lib.jira;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.timezone.TimeZoneInfo;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collection;

import org.joda.time.DateTime;

import vivid.lib.Primitives;
import vivid.lib.messages.Message;
import vivid.cherimoya.annotation.Constant;

/**
 * Static helpers over Jira services. Every service is passed in as an argument, so callers supply
 * the instances and no state is held here.
 */
public class Jira {

    /**
     * Only static members, so instances are never created.
     */
    private Jira() {
    }

    /**
     * All artifact types in the system
     *
     * @return {@link IssueType}s
     */
    public static Collection<IssueType> allArtifactTypes(IssueTypeManager issueTypeManager) {
        return issueTypeManager.getIssueTypes();
    }

    /**
     * All issue link types in the system
     *
     * @return {@link IssueLinkType}s
     */
    public static Collection<IssueLinkType> allIssueLinkTypes(IssueLinkTypeManager issueLinkTypeManager) {
        // General link types come first, then those of the epic-story style. Both lists are
        // appended as returned, with no de-duplication.
        Collection<IssueLinkType> issueLinkTypes = new ArrayList<>();
        issueLinkTypes.addAll(issueLinkTypeManager.getIssueLinkTypes());
        issueLinkTypes.addAll(issueLinkTypeManager.getIssueLinkTypesByStyle(JIRA_SOFTWARE_EPIC_STORY_ISSUE_LINK_TYPE_STYLE));
        return issueLinkTypes;
    }

    /**
     * A context is built even for a null user, because the default-zone lookup below still takes
     * one.
     */
    public static TimeZoneInfo timeZoneInfoForUser(ApplicationUser user, TimeZoneService timeZoneService) {
        JiraServiceContext jiraServiceContext = new JiraServiceContextImpl(user);
        // A null user, or a user whose own zone lookup yields null, falls back to the default time
        // zone.
        if (user != null) {
            TimeZoneInfo userTimeZoneInfo = timeZoneService.getUserTimeZoneInfo(jiraServiceContext);
            if (userTimeZoneInfo != null) {
                return userTimeZoneInfo;
            }
        }
        return timeZoneService.getDefaultTimeZoneInfo(jiraServiceContext);
    }

    public static String formatDateForLoggedInUser(DateTime dateTime, DateTimeFormatterFactory dateTimeFormatterFactory) {
        // Formats only the date part, with the logged-in user's settings rather than those of any
        // given user.
        return dateTimeFormatterFactory.formatter().forLoggedInUser().withStyle(DateTimeStyle.DATE).format(dateTime.toDate());
    }

    /**
     * The left side of getIssueSecure, telling a missing issue apart from a denied one.
     */
    public enum Reason {
        InsufficientPermissions,
        Nonexistent
    }

    /**
     * Finds the specified issue if it exists and runs permission checks to ensure the calling user is authorized to
     * read the issue. This function is not needed if {@link #issueForArg(String, ApplicationUser, boolean, JqlIssueSupport)}
     * has already been called because that function already performs BROWSE Permission checks.
     *
     * @param issue            Issue to retrieve; maybe null
     * @param user             Running user
     * @param securityOverride True to skip the permission check of the running user
     * @return {@link Left} if the user is not authorized to access the resource; the resource otherwise
     */
    public static Either<Reason, Issue> getIssueSecure(
            Issue issue, ApplicationUser user, boolean securityOverride, PermissionManager permissionManager) {

        // A null issue is reported as Nonexistent before any permission check, so the permission
        // manager never receives null.
        if (issue == null) {
            return Either.left(Reason.Nonexistent);
        }

        // With securityOverride set, the issue is returned without asking the permission manager.
        if (!securityOverride) {
            /*
             * The user can view the issue only if they have Browse Projects
             */
            if (!permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user)) {
                return Either.left(Reason.InsufficientPermissions);
            }
        }

        return Either.right(issue);

    }

    /**
     * Determines if the given application user has system admin or administration permissions based on whether or not
     * they have {@code JiraAdministrators} or {@code JiraSystemAdministrators} permissions.
     *
     * @param user the current user.
     * @param globalPermissionManager {@link GlobalPermissionManager} to verify permissions with
     * @return if the user has admin privilege.
     */
    public static boolean hasAnyJiraGlobalAdminPermission(final GlobalPermissionManager globalPermissionManager, final ApplicationUser user) {
        // SYSTEM_ADMIN is asked first. ADMINISTER is only asked when that fails.
        return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user)
                || globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
    }

    /**
     * @see #hasAnyJiraGlobalAdminPermission(GlobalPermissionManager, ApplicationUser)
     *
     * @param user  the current user.
     * @param globalPermissionManager {@link GlobalPermissionManager} to verify permissions with
     * @return {@code true} if the current user has the {@code JiraAdministrators}
     * global permission. {@code false} otherwise.
     */
    public static boolean hasJiraAdministratorsPermission(final GlobalPermissionManager globalPermissionManager, final ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
    }

    /**
     * @see #hasAnyJiraGlobalAdminPermission(GlobalPermissionManager, ApplicationUser)
     *
     * @param user  the current user.
     * @param globalPermissionManager {@link GlobalPermissionManager} to verify permissions with
     * @return {@code true} if the current user has the {@code JiraSystemAdministrators}
     * global permission. {@code false} otherwise.
     */
    public static boolean hasJiraSystemAdministratorsPermission(final GlobalPermissionManager globalPermissionManager, final ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user);
    }

    /**
     * Does the calling user have the Permissions.BROWSE permission for at least one project
     *
     * @param user Calling user
     * @return Whether the calling user has permission to view at least one project
     */
    public static boolean hasVisibleProjects(PermissionManager permissionManager, ApplicationUser user) {
        return permissionManager.hasProjects(ProjectPermissions.BROWSE_PROJECTS, user);
    }

    /**
     * Stops at the first traversable link. An empty link collection gives false.
     */
    public static boolean isAnyIssueLinkTypeTraversable(
            Collection<Long> effectiveIssueLinkTypesOverride, Collection<IssueLink> issueLinks) {
        for (IssueLink issueLink : issueLinks) {
            if(isIssueLinkTypeTraversable(effectiveIssueLinkTypesOverride, issueLink)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact membership only: a type is visitable only if it is listed, so an empty collection
     * makes nothing visitable.
     */
    public static boolean isArtifactTypeVisitable(
            Collection<String> effectiveArtifactTypesOverride, String artifactType) {
        return effectiveArtifactTypesOverride.contains(artifactType);
    }

    public static boolean isIssueLinkTypeTraversable(
            Collection<Long> effectiveIssueLinkTypesOverride, IssueLink issueLink) {
        // Compared by link type id, not by the link type object.
        Long issueLinkTypeId = issueLink.getLinkTypeId();
        return effectiveIssueLinkTypesOverride.contains(issueLinkTypeId);
    }

    /**
     * Find the issue with the given key or ID and return it if it exists.
     * @param issueArg issue key or integral id
     * @param user running user
     * @param asSystemUser Whether this search executes with respect to the system user
     * @return issue if found; null otherwise
     */
    public static Issue issueForArg(String issueArg, ApplicationUser user, boolean asSystemUser, JqlIssueSupport jqlIssueSupport) {
        // The argument is first tried as written. Only when that finds nothing is it parsed as a
        // numeric id and looked up again.
        Issue issue = asSystemUser
                    ? jqlIssueSupport.getIssue(issueArg)
                    : jqlIssueSupport.getIssue(issueArg, user);
        if (issue != null) {
            return issue;
        } else {
            // When asLong yields null, no id lookup happens and the result is null.
            Long issueId = Primitives.asLong(issueArg);
            if (issueId != null) {
                // asSystemUser selects the lookups that take no user; otherwise the lookup is made
                // with respect to the given user.
                Issue issueById = asSystemUser
                        ? jqlIssueSupport.getIssue(issueId.longValue())
                        : jqlIssueSupport.getIssue(issueId.longValue(), user);
                if (issueById != null) {
                    return issueById;
                }
            }
        }
        return null;
    }

    public static MessageSet toJiraMessageSet(vivid.lib.messages.MessageSet messageSet) {
        MessageSetImpl jiraMessageSet = new MessageSetImpl();
        for (Message message : messageSet) {
            // Only ERROR becomes an error message; every other message type becomes a warning.
            switch(message.getType()) {
                case ERROR:
                    jiraMessageSet.addErrorMessage(message.getMessage());
                    break;
                default:
                    jiraMessageSet.addWarningMessage(message.getMessage());
            }
        }
        return jiraMessageSet;
    }

    public static String upmUrl(final ApplicationProperties applicationProperties, final String pluginKey) {
        // The canonical base URL, then /plugins/servlet/upm#manage/, then the key. For example,
        // key "abc" ends in "upm#manage/abc".
        return applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/plugins/servlet/upm#manage/" + pluginKey;
    }

    @Constant
    public static final String LINKS_FUNCTION_NAME = "links";
    @Constant
    public static final String PARENTS_FUNCTION_NAME = "parents";
    @Constant
    public static final String RELATIONS_FUNCTION_NAME = "relations";
    @Constant
    public static final String RELATES_WITH_FUNCTION_NAME = "relatesWith";
    @Constant
    public static final String SUBTASKS_FUNCTION_NAME = "subtasks";


    @Constant
    public static final String INWARD_ISSUE_LINKS_KEYWORD = "inward";
    @Constant
    public static final String OUTWARD_ISSUE_LINKS_KEYWORD = "outward";
    @Constant
    public static final String PARENTS_KEYWORD = "parents";
    @Constant
    public static final String SUBTASKS_KEYWORD = "subtasks";

    public static final String PARENT_SUBTASK_RELATION_OUTWARD_NAME = "Sub-task";


    /**
     * Style passed to getIssueLinkTypesByStyle in allIssueLinkTypes to add the epic-story link
     * types.
     */
    @Constant
    private static final String JIRA_SOFTWARE_EPIC_STORY_ISSUE_LINK_TYPE_STYLE = "jira_gh_epic_story";

}
