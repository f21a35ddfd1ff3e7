// Host stand-in: the issues with their sub-tasks and links, and the issue constants (types, statuses, priorities, resolutions, link types).
package vivid.stubs.jira;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.jql.util.JqlIssueSupport;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import vivid.stubs.jira.Entities.Constant;
import vivid.stubs.jira.Entities.IssueImpl;
import vivid.stubs.jira.Entities.Link;
import vivid.stubs.jira.Entities.LinkType;
import vivid.stubs.jira.Entities.ProjectImpl;

public class IssueStore implements IssueTypeManager, StatusManager, PriorityManager, ResolutionManager, SubTaskManager,
        IssueLinkManager, IssueLinkTypeManager, JqlIssueSupport, IssueSecurityLevelManager, WorkflowManager {

    final Map<String, Constant> issueTypes = new LinkedHashMap<>();   // by id; each constant map by id, in file order
    final Map<String, Constant> statuses = new LinkedHashMap<>();
    final Map<String, Constant> priorities = new LinkedHashMap<>();
    final Map<String, Constant> resolutions = new LinkedHashMap<>();
    final Map<Long, LinkType> linkTypes = new LinkedHashMap<>();
    final Map<Long, IssueImpl> issues = new ConcurrentSkipListMap<>();
    final List<Link> links = new CopyOnWriteArrayList<>();
    private final Map<Long, String> securityLevels;
    private final boolean subTasksEnabled;
    private final boolean linkingEnabled;
    Directory directory;

    IssueStore(final Data data) {
        this.securityLevels = data.securityLevels() == null ? Map.of() : data.securityLevels();
        this.subTasksEnabled = !Boolean.FALSE.equals(data.subTasksEnabled());
        this.linkingEnabled = !Boolean.FALSE.equals(data.linkingEnabled());
    }

    /** All issues in id order, whoever may see them. */
    public List<Issue> issues() {
        return List.copyOf(issues.values());
    }

    Collection<Issue> subTasksOf(final Long parentId) {
        return issues.values().stream().filter(i -> parentId.equals(i.getParentId())).map(i -> (Issue) i).toList();
    }

    void removeIssuesOf(final Long projectId) {
        issues.values().removeIf(i -> i.getProjectObject().getId().equals(projectId));
        links.removeIf(l -> !issues.containsKey(l.getSourceObject().getId()) || !issues.containsKey(l.getDestinationObject().getId()));
    }

    // Constants

    @Override
    public IssueType getIssueType(final String id) {
        return issueTypes.get(id);
    }

    @Override
    public Collection<IssueType> getIssueTypes() {
        return List.copyOf(issueTypes.values());
    }

    @Override
    public Collection<Status> getStatuses() {
        return List.copyOf(statuses.values());
    }

    @Override
    public List<Priority> getPriorities() {
        return List.copyOf(priorities.values());
    }

    @Override
    public List<Resolution> getResolutions() {
        return List.copyOf(resolutions.values());
    }

    @Override
    public boolean isSubTasksEnabled() {
        return subTasksEnabled;
    }

    @Override
    public String getIssueSecurityName(final Long id) {
        return securityLevels.get(id);
    }

    @Override
    public JiraWorkflow getWorkflow(final Issue issue) {
        final String name = ((ProjectImpl) directory.getProjectObj(issue.getProjectObject().getId())).workflow();
        // The workflow returned gives only the project's workflow name, while a Jira workflow also
        // carries its steps, actions and linked statuses.
        return () -> name;
    }

    // Links

    @Override
    public List<IssueLink> getInwardLinks(final Long destinationId) {
        return links.stream().filter(l -> l.getDestinationObject().getId().equals(destinationId)).map(l -> (IssueLink) l).toList();
    }

    @Override
    public List<IssueLink> getOutwardLinks(final Long sourceId) {
        return links.stream().filter(l -> l.getSourceObject().getId().equals(sourceId)).map(l -> (IssueLink) l).toList();
    }

    @Override
    public boolean isLinkingEnabled() {
        return linkingEnabled;
    }

    @Override
    public IssueLinkType getIssueLinkType(final Long id) {
        return linkTypes.get(id);
    }

    /** The ordinary link types; those with a style (such as epic-story) only by style. */
    @Override
    public Collection<IssueLinkType> getIssueLinkTypes() {
        return linkTypes.values().stream().filter(t -> t.style() == null).map(t -> (IssueLinkType) t).toList();
    }

    @Override
    public Collection<IssueLinkType> getIssueLinkTypesByStyle(final String style) {
        return linkTypes.values().stream().filter(t -> Objects.equals(style, t.style())).map(t -> (IssueLinkType) t).toList();
    }

    // Issues by id or key, with or without the user's browse permission

    @Override
    public Issue getIssue(final long id) {
        return issues.get(id);
    }

    @Override
    public Issue getIssue(final long id, final ApplicationUser user) {
        return browsable(getIssue(id), user);
    }

    @Override
    public Issue getIssue(final String issueKey) {
        return issueKey == null ? null
                : issues.values().stream().filter(i -> i.getKey().equalsIgnoreCase(issueKey)).findFirst().orElse(null);
    }

    @Override
    public Issue getIssue(final String issueKey, final ApplicationUser user) {
        return browsable(getIssue(issueKey), user);
    }

    private Issue browsable(final Issue issue, final ApplicationUser user) {
        return issue != null && directory.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user) ? issue : null;
    }
}
