/*
 * Static helpers that wrap Jira services for the rest of the add-on. They resolve issues, projects
 * and users from raw strings, check browse and global administration permissions, decide which
 * issue types and link types a traversal may use, convert message sets, run JQL searches and build
 * the plugin manager address. The class keeps no state: each method takes the Jira managers or the
 * Factory it needs as arguments. Most lookups that can fail report it through Either or Option
 * instead of throwing, while issueForArg returns null.
 */
package vivid.trace.jira.lib;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.timezone.TimeZoneInfo;
import com.atlassian.jira.timezone.TimeZoneService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

import vivid.lib.I18n;
import vivid.lib.Primitives;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.trace.components.Factory;

public class Jira {

    /**
     * Shared string constants for other classes; no method in this class reads the function names
     * or keywords below.
     */
    public final static String LINKS_FUNCTION_NAME = "links";
    public final static String PARENTS_FUNCTION_NAME = "parents";
    public final static String RELATIONS_FUNCTION_NAME = "relations";
    public final static String RELATES_WITH_FUNCTION_NAME = "relatesWith";
    public final static String SUBTASKS_FUNCTION_NAME = "subtasks";

    public final static String INWARD_ISSUE_LINKS_KEYWORD = "inward";
    public final static String OUTWARD_ISSUE_LINKS_KEYWORD = "outward";
    public final static String PARENTS_KEYWORD = "parents";
    public final static String SUBTASKS_KEYWORD = "subtasks";

    /** Conventional name for the "outward" role of the sub-task - parent relation. */
    public final static String PARENT_SUBTASK_RELATION_OUTWARD_NAME = "Sub-task";

    /**
     * Link type style passed to getIssueLinkTypesByStyle in allIssueLinkTypes, so that links of
     * this style are added to the standard list.
     */
    private static final String JIRA_SOFTWARE_EPIC_STORY_ISSUE_LINK_TYPE_STYLE = "jira_gh_epic_story";

    private Jira() {
        // Prevent instances of this class.
    }

    /**
     * Returns the manager's issue types unchanged; in this code an "artifact type" is a Jira issue
     * type.
     */
    public static Collection<IssueType> allArtifactTypes(final IssueTypeManager issueTypeManager) {

        return issueTypeManager.getIssueTypes();
    }

    /**
     * Collects all issue link types, including those of the Jira Software epic-story link style.
     */
    public static Collection<IssueLinkType> allIssueLinkTypes(
            final IssueLinkTypeManager issueLinkTypeManager) {

        // A fresh mutable list, because the result is filled from two separate manager calls.
        final Collection<IssueLinkType> issueLinkTypes = new ArrayList<>();

        issueLinkTypes.addAll(issueLinkTypeManager.getIssueLinkTypes());

        // The styled link types are appended after the general ones, so the result lists the
        // general types first and the epic-story style types last.
        issueLinkTypes.addAll(
                issueLinkTypeManager.getIssueLinkTypesByStyle(JIRA_SOFTWARE_EPIC_STORY_ISSUE_LINK_TYPE_STYLE));

        return issueLinkTypes;
    }

    /**
     * Resolves the time zone to use for a user, falling back to Jira's default when the user is
     * null or has no time zone of their own. The service context is built from the user even when
     * it is null, and both lookups use that context.
     */
    public static TimeZoneInfo timeZoneInfoForUser(
            final ApplicationUser user, final TimeZoneService timeZoneService) {

        final JiraServiceContext jiraServiceContext = new JiraServiceContextImpl(user);

        // A null user, such as an anonymous request, skips the per-user lookup entirely.
        if (user != null) {
            final TimeZoneInfo userTimeZoneInfo =
                    timeZoneService.getUserTimeZoneInfo(jiraServiceContext);

            if (userTimeZoneInfo != null) {
                return userTimeZoneInfo;
            }
        }

        // Also reached when the user exists but the per-user lookup returned null.
        return timeZoneService.getDefaultTimeZoneInfo(jiraServiceContext);
    }

    /**
     * Formats only the date part, in DATE style, using the formatting settings of the logged-in
     * user; the Joda DateTime is converted to a java.util.Date first.
     */
    public static String formatDateForLoggedInUser(
        final DateTime date, final DateTimeFormatterFactory dateTimeFormatterFactory) {
        return dateTimeFormatterFactory
            .formatter()
            .forLoggedInUser()
            .withStyle(DateTimeStyle.DATE)
            .format(date.toDate());
    }

    /** Reason pertaining to Jira data objects. */
    public enum Reason {
        /**
         * Used as the Left value of getIssueSecure.
         */
        InsufficientPermissions,
        Nonexistent
    }

    /** Return Left if the argument Jira object interest is null or insufficient permissions. */
    public static Either<Reason, Issue> getIssueSecure(
            final Issue issue,
            final ApplicationUser user,
            final boolean securityOverride,
            final PermissionManager permissionManager) {

        // The null check runs before the permission check, so a missing issue always reports
        // Nonexistent and the permission manager is never given a null issue.
        if (issue == null) {
            return Either.left(Reason.Nonexistent);
        }

        // With securityOverride set to true the BROWSE_PROJECTS check is skipped, so any non-null
        // issue is returned as Right.
        if (!securityOverride
                && !permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user)) {
            return Either.left(Reason.InsufficientPermissions);
        }

        return Either.right(issue);
    }

    /**
     * Return potential project referred by Url parameter argument. The Url parameter can be the project
     * ID, project key or project name. Returns a set of messages or the project as result.
     */
    public static Either<MessageSet, Project> getProject(
            final Factory factory, final String rawValue, final Option<ApplicationUser> user) {

        // The project is looked up three ways in turn, and each later lookup runs only if the
        // earlier one found nothing: by numeric ID, then by key, then by name. For "10000" the ID
        // lookup runs first and, if no project has that ID, "10000" is then tried as a key and as
        // a name. For "ABC" Long.valueOf throws, so only the key and name lookups run.
        Project project = null;

        try {
            final Long projectId = Long.valueOf(rawValue);

            project = factory.projectManager.getProjectObj(projectId);
        } catch (final NumberFormatException e) {
            // Just means the argument was not the project ID.
        }

        if (project == null) {
            project = factory.projectManager.getProjectObjByKey(rawValue);
        }

        if (project == null) {
            project = factory.projectManager.getProjectObjByName(rawValue);
        }

        if (project == null) {

            return Either.left(messageSetOfVTE20ProjectKey(factory.i18nResolverAdapterOption, rawValue));
        }

        // Check whether the user has permission to see the object.

        if (user.isDefined()) {

            // Only reached when a user is given; with Option.none() the project is returned
            // without any permission check. A project the user may not browse gets the same
            // unknown-project message as a missing one, so the response does not show that it
            // exists.
            if (!factory.permissionManager.hasPermission(
                    ProjectPermissions.BROWSE_PROJECTS, project, user.get())) {

                return Either.left(messageSetOfVTE20ProjectKey(factory.i18nResolverAdapterOption, rawValue));
            }
        }

        return Either.right(project);
    }

    /**
     * Tries the argument as a user key first and then as a username; Option.of turns a null result
     * from both lookups into none.
     */
    public static Option<ApplicationUser> getUser(final Factory factory, final String literal) {

        ApplicationUser user = factory.userManager.getUserByKey(literal);

        if (user == null) {
            user = factory.userManager.getUserByName(literal);
        }

        return Option.of(user);
    }

    /**
     * Builds a one-message set naming the project-key phrase and the raw value the caller gave.
     */
    public static MessageSet messageSetOfVTE20ProjectKey(
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption, final String rawValue) {
        return MessageSet.of(
                    VTE20UnknownObject.message(i18nResolverAdapterOption, "vivid.phrase.project-key", rawValue));
    }

    /**
     * True if the user holds either the system administrator or the Jira administrator global
     * permission; the second check runs only when the first fails.
     */
    public static boolean hasAnyJiraGlobalAdminPermission(
            GlobalPermissionManager globalPermissionManager, ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user)
            || globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
    }

    public static boolean hasJiraAdministratorsPermission(
        GlobalPermissionManager globalPermissionManager, ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, user);
    }

    public static boolean hasJiraSystemAdministratorsPermission(
        GlobalPermissionManager globalPermissionManager, ApplicationUser user) {
        return globalPermissionManager.hasPermission(GlobalPermissionKey.SYSTEM_ADMIN, user);
    }

    /**
     * Asks the permission manager whether the user may browse at least one project.
     */
    public static boolean hasVisibleProjects(PermissionManager permissionManager, ApplicationUser user) {
        return permissionManager.hasProjects(ProjectPermissions.BROWSE_PROJECTS, user);
    }

    /**
     * Returns true at the first link whose type ID is in the allowed collection, and false when
     * none match or the link collection is empty.
     */
    public static boolean isAnyIssueLinkTypeTraversable(
        final Collection<Long> effectiveIssueLinkTypesOverride, final Collection<IssueLink> issueLinks) {

        for (final IssueLink issueLink : issueLinks) {

            if (isIssueLinkTypeTraversable(effectiveIssueLinkTypesOverride, issueLink)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An issue type is visitable only when its ID string is in the allowed collection, so an empty
     * collection makes no type visitable.
     */
    public static boolean isArtifactTypeVisitable(
        final Collection<String> effectiveArtifactTypesOverride,
        final String artifactTypeId) {

        return effectiveArtifactTypesOverride.contains(artifactTypeId);
    }

    /**
     * The Long link type ID is matched with contains, which uses Long equality, so the collection
     * must hold Long values for any match to succeed.
     */
    public static boolean isIssueLinkTypeTraversable(
        final Collection<Long> effectiveIssueLinkTypesOverride, final IssueLink issueLink) {

        final Long issueLinkTypeId = issueLink.getLinkTypeId();

        return effectiveIssueLinkTypesOverride.contains(issueLinkTypeId);
    }

    /** Return the issue object for the argument, null if not found. */
    public static Issue issueForArg(
            final String issueArg,
            final ApplicationUser user,
            final boolean overrideSecurity,
            final JqlIssueSupport jqlIssueSupport) {

        // The general method of getting an issue is to search for key.

        Issue issueByKey;

        // With overrideSecurity the getIssue overloads without a user are used, so the user is not
        // passed to the lookup; otherwise the user is passed along. A key such as "ABC-1" is
        // normally found here and returned at once.
        issueByKey =
                overrideSecurity
                        ? jqlIssueSupport.getIssue(issueArg)
                        : jqlIssueSupport.getIssue(issueArg, user);

        if (issueByKey != null) {
            return issueByKey;
        }

        // If failed, try the ID.

        final Long issueId = Primitives.asLong(issueArg);

        // A null from Primitives.asLong means the argument is not read as an ID, and the ID lookup
        // is skipped.
        if (issueId != null) {

            final Issue issueById;

            issueById =
                    overrideSecurity
                            ? jqlIssueSupport.getIssue(issueId.longValue())
                            : jqlIssueSupport.getIssue(issueId.longValue(), user);

            if (issueById != null) {
                return issueById;
            }
        }

        return null;
    }

    public static MessageSetImpl emptyJiraMessageSet() {
        return new MessageSetImpl();
    }

    /**
     * Copies each message into a new Jira message set: ERROR messages become Jira error messages
     * and messages of every other type become warnings.
     */
    public static com.atlassian.jira.util.MessageSet toJiraMessageSet(final MessageSet messageSet) {
        com.atlassian.jira.util.MessageSet jiraMessageSet = new MessageSetImpl();

        for (final Message message : messageSet) {

            switch (message.getType()) {
                case ERROR:
                    jiraMessageSet.addErrorMessage(message.getMessage());
                    break;
                default:
                    jiraMessageSet.addWarningMessage(message.getMessage());
            }
        }

        return jiraMessageSet;
    }

    /**
     * The unlimited pager filter returns every matching issue in one list instead of a single
     * page; search failures reach the caller as SearchException.
     */
    public static List<Issue> searchIssueResults(
        final SearchService searchService, final ApplicationUser searcher, final Query query)
        throws SearchException {
        final SearchResults<Issue> searchResults =
            searchService.search(searcher, query, PagerFilter.getUnlimitedFilter());

        return searchResults.getResults();
    }

    /**
     * Joins the canonical base URL with the plugin manager's manage path; for the key
     * "vivid.trace" the result ends in "/plugins/servlet/upm#manage/vivid.trace".
     */
    public static String upmUrl(final ApplicationProperties applicationProperties, final String pluginKey) {

      return applicationProperties.getBaseUrl(UrlMode.CANONICAL) + "/plugins/servlet/upm#manage/" + pluginKey;
    }
}
