/*
 * Static helpers that run platform service calls on behalf of a VJCUser. Most unwrap the caller
 * with getUser(), which yields null for an empty wrapper, and pass that user straight to the
 * platform service. The exception is isUserInGroup, which requires a present user. Helpers that
 * return people wrap the platform's ApplicationUser, so a missing assignee or reporter arrives as
 * an empty VJCUser rather than null.
 */
package vivid.jiracompatibility;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.ProjectCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.license.LicenseDetails;
import com.atlassian.jira.license.LicensedApplications;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.query.Query;
import com.google.common.base.Optional;

import java.util.List;

@Scanned
public class VJCLibrary {

    /**
     * Only static members exist, so instances are never needed.
     */
    private VJCLibrary() {}

    public static VJCUser convertUserObject(Object value) {
        // A value that is not an ApplicationUser fails the cast with ClassCastException, while
        // null passes the cast and gives an empty wrapper.
        return new VJCUser((ApplicationUser) value);
    }

    public static VJCUser getAssignee(Issue issue) {
        // An issue with no assignee gives a VJCUser whose hasUser() is false.
        return new VJCUser(issue.getAssignee());
    }

    public static Issue getIssueSecure(JqlIssueSupport jqlIssueSupport, long id, VJCUser caller) {

        // The issue is looked up in the context of the caller's user, which may be null for an
        // empty wrapper.
        return jqlIssueSupport.getIssue(id, caller.getUser());
    }

    /**
     * Same lookup as above, but by issue key, and it returns a single issue.
     */
    public static Issue getIssuesSecure(JqlIssueSupport jqlIssueSupport, String key, VJCUser caller) {

        return jqlIssueSupport.getIssue(key, caller.getUser());
    }

    public static String getKeyForUser(VJCUser user) {
        return ApplicationUsers.getKeyFor(user.getUser());
    }

    public static VJCUser getUser(JiraAuthenticationContext jiraAuthenticationContext) {
        return new VJCUser(jiraAuthenticationContext.getLoggedInUser());
    }

    public static VJCUser getReporter(Issue issue) {
        return new VJCUser(issue.getReporter());
    }

    public static VJCUser getUser(QueryCreationContext queryCreationContext) {
        return new VJCUser(queryCreationContext.getApplicationUser());
    }

    public static VJCUser getUserByKey(String key) {
        return new VJCUser(ApplicationUsers.byKey(key));
    }

    public static Project getValueFromIssue(
            ProjectManager projectManager, ProjectCFType cfType, CustomField customField, Issue issue) {
        // The project is read from the issue by the custom field type alone.
        return cfType.getValueFromIssue(customField, issue);
    }

    public static boolean hasPermission(GlobalPermissionManager mgr, GlobalPermissionKey key, VJCUser caller) {
        return mgr.hasPermission(key, caller.getUser());
    }

    public static boolean hasPermission(PermissionManager mgr, ProjectPermissionKey key, Issue issue, VJCUser caller) {
        return mgr.hasPermission(key, issue, caller.getUser());
    }

    public static boolean hasPermission(PermissionManager mgr, ProjectPermissionKey key, Project project, VJCUser caller) {
        return mgr.hasPermission(key, project, caller.getUser());
    }

    public static boolean hasPermission(PermissionManager mgr, ProjectPermissionKey key, VJCUser caller) {
        // With no issue or project given, this asks whether the caller holds the permission in at
        // least one project.
        return mgr.hasProjects(key, caller.getUser());
    }

    public static List<Issue> issueResultsOfSearch(
            SearchService searchService,
            VJCUser caller,
            Query searchQuery,
            PagerFilter<?> pager)
            throws SearchException {

        // Only the page of results selected by the pager is returned, not the whole match set.
        return searchService.search(caller.getUser(), searchQuery, pager).getResults();
    }

    public static boolean isUserInGroup(VJCUser user, String group, GroupManager manager) {
        // getIdiomaticUser throws if the wrapper is empty, so the caller must check hasUser()
        // first. The group is resolved by name before the membership test.
        return manager.isUserInGroup(user.getIdiomaticUser(), manager.getGroup(group));
    }

    public static Optional<Integer> jiraMaximumNumberOfUsers(JiraLicenseService licenseService) {
        // Starting at 0 means that having no licenses, or no application keys, yields 0.
        int maximumUserLimit = 0;
        for (LicenseDetails licenseDetails : licenseService.getLicenses()) {
            LicensedApplications licensedApplication = licenseDetails.getLicensedApplications();
            for (ApplicationKey applicationKey : licensedApplication.getKeys()) {
                // Keeps the largest limit across every application in every license. For example,
                // limits of 25 and 500 give 500.
                maximumUserLimit =
                        Math.max(maximumUserLimit, licensedApplication.getUserLimit(applicationKey));
            }
        }

        // The Optional is always present, even when no limit was found.
        return Optional.of(maximumUserLimit);
    }

    public static SearchService.ParseResult parseQuery(
            SearchService searchService, VJCUser caller, String query) {
        // Parsing runs as the caller, and the returned ParseResult must be checked before its
        // query is used.
        return searchService.parseQuery(caller.getUser(), query);
    }

    public static void pushMessage(
            ReindexMessageManager reindexMessageManager,
            String reindexMessage) {

        // The user argument is null, so no VJCUser is needed to push a reindex message.
        reindexMessageManager.pushMessage(null, reindexMessage);
    }

    public static Query sanitiseSearchQuery(
            SearchService searchService, VJCUser caller, Query searchQuery) {
        // The query is sanitised from the caller's point of view, and a new Query is returned.
        return searchService.sanitiseSearchQuery(caller.getUser(), searchQuery);
    }

    public static MessageSet validateQuery(SearchService searchService, VJCUser caller, Query query) {
        // Validation errors come back in the MessageSet instead of being thrown.
        return searchService.validateQuery(caller.getUser(), query);
    }
}
