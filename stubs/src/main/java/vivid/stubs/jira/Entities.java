// Host stand-in: the in-memory entities (users, groups, projects, issues, links, custom fields) of the host services.
package vivid.stubs.jira;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Entities {
    private Entities() {
    }

    /** A user; the groups (names in lower case) are kept on the user. */
    public record User(String getKey, String getName, String getDisplayName, String getEmailAddress, boolean isActive,
                       String password, String locale, String timeZone, Set<String> groups) implements ApplicationUser {
        @Override
        public boolean equals(final Object o) {
            return o instanceof ApplicationUser && getKey.equals(((ApplicationUser) o).getKey());
        }

        @Override
        public int hashCode() {
            return getKey.hashCode();
        }

        @Override
        public String toString() {
            return getName + "(" + getKey + ")";
        }
    }

    public record GroupImpl(String getName) implements Group { }

    public record Role(Long getId, String getName) implements ProjectRole { }

    /** The members of a project role in one project: user keys and group names (lower case). */
    public record Actors(Set<String> userKeys, Set<String> groups) {
        static Actors of(final Collection<String> userKeys, final Collection<String> groups) {
            final Actors a = new Actors(ConcurrentHashMap.newKeySet(), ConcurrentHashMap.newKeySet());
            a.userKeys.addAll(userKeys);
            groups.forEach(g -> a.groups.add(g.toLowerCase()));
            return a;
        }
    }

    public record ProjectImpl(Long getId, String getKey, String getName, ApplicationUser getProjectLead,
                              boolean anyoneMayBrowse, String workflow, List<ProjectComponent> getComponents,
                              List<VersionImpl> versions, Map<Long, Actors> roleActors) implements Project {
        @Override
        public boolean equals(final Object o) {
            return o instanceof Project && getId.equals(((Project) o).getId());
        }

        @Override
        public int hashCode() {
            return getId.hashCode();
        }

        @Override
        public String toString() {
            return getKey;
        }
    }

    public record Component(Long getId, String getName, Long getProjectId, ApplicationUser getComponentLead,
                            boolean isArchived, boolean isDeleted) implements ProjectComponent { }

    public record VersionImpl(Long getId, String getName, Long projectId, boolean isReleased, boolean isArchived)
            implements Version { }

    /** An issue type, status, priority or resolution: the host's "constants" share their shape. */
    public record Constant(String getId, String getName, String getDescription, String getIconUrl,
                           String getCompleteIconUrl, boolean isSubTask)
            implements IssueType, Status, Priority, Resolution {
        @Override
        public String getNameTranslation(final I18nHelper i18n) {
            // The i18n helper is ignored and the stored name is returned unchanged, whereas the
            // host looks up a translated name for the constant.
            return getName;
        }
    }

    public record LinkType(Long getId, String getName, String getOutward, String getInward, String style)
            implements IssueLinkType {
        @Override
        public boolean isSubTaskLinkType() {
            return "jira_subtask".equals(style);
        }
    }

    public record Link(IssueLinkType getIssueLinkType, Issue getSourceObject, Issue getDestinationObject)
            implements IssueLink {
        @Override
        public Long getLinkTypeId() {
            return getIssueLinkType.getId();
        }
    }

    public record OptionImpl(Long id, String getValue) implements Option {
        @Override
        public String toString() {
            return getValue;
        }
    }

    public record LabelImpl(String getLabel) implements Label {
        @Override
        public String toString() {
            return getLabel;
        }
    }

    public static final class CustomFieldImpl implements CustomField {
        private final Long id;
        private final String name;
        private final String description;
        private final CustomFieldType type;
        private final CustomFieldSearcher searcher;
        private final List<Project> projects;
        private final boolean allIssueTypes;

        CustomFieldImpl(final Long id, final String name, final String description, final CustomFieldType type,
                        final CustomFieldSearcher searcher, final List<Project> projects, final boolean allIssueTypes) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.type = type;
            this.searcher = searcher;
            this.projects = projects;
            this.allIssueTypes = allIssueTypes;
        }

        @Override public Long getIdAsLong() { return id; }
        @Override public String getId() { return "customfield_" + id; }
        @Override public String getName() { return name; }
        @Override public String getUntranslatedName() { return name; }
        @Override public String getDescription() { return description; }
        @Override public CustomFieldType getCustomFieldType() { return type; }
        @Override public CustomFieldSearcher getCustomFieldSearcher() { return searcher; }
        @Override public List<Project> getAssociatedProjectObjects() { return projects; }
        /**
         * An empty project list counts as all projects here; the host decides this from the
         * field's configuration contexts.
         */
        @Override public boolean isAllProjects() { return projects.isEmpty(); }
        @Override public boolean isAllIssueTypes() { return allIssueTypes; }
        @Override public boolean isGlobal() { return isAllProjects() && allIssueTypes; }
        @Override public boolean isEnabled() { return true; }
        @Override public String toString() { return getId(); }
    }

    /** An issue; parent and sub-tasks are looked up in the issue store, stored custom field values by field id. */
    public record IssueImpl(Long getId, String getKey, Project getProjectObject, Constant getIssueType,
                            Constant getStatus, Constant getPriority, Constant getResolution,
                            String getSummary, String getDescription, String getEnvironment,
                            ApplicationUser getAssignee, ApplicationUser getReporter, ApplicationUser getCreator,
                            Timestamp getCreated, Timestamp getUpdated, Timestamp getDueDate, Timestamp getResolutionDate,
                            Collection<Version> getAffectedVersions, Collection<Version> getFixVersions,
                            Collection<ProjectComponent> getComponents, Set<Label> getLabels,
                            Long getVotes, Long getWatches, Long getSecurityLevelId,
                            Long getOriginalEstimate, Long getEstimate, Long getTimeSpent,
                            Long getParentId, Map<Long, Object> values, IssueStore store) implements Issue {
        @Override
        public String getIssueTypeId() {
            return getIssueType.getId();
        }

        @Override
        public String getResolutionId() {
            return getResolution == null ? null : getResolution.getId();
        }

        @Override
        public Issue getParentObject() {
            return getParentId == null ? null : store.getIssue(getParentId.longValue());
        }

        @Override
        public Collection<Issue> getSubTaskObjects() {
            return store.subTasksOf(getId);
        }

        @Override
        public ApplicationUser getArchivedBy() {
            // Issues are never archived in this stub: archiver and archive date are always null,
            // whereas the host gives them for an archived issue.
            return null;
        }

        @Override
        public Timestamp getArchivedDate() {
            return null;
        }

        @Override
        public Collection<Attachment> getAttachments() {
            // Every issue reports no attachments here, unlike the host, which lists the issue's
            // attachments.
            return List.of();
        }

        @Override
        public Object getCustomFieldValue(final CustomField field) {
            // Only calculated field types work out the value from the issue; every other type
            // reads the stored map by field id, whereas the host asks the field's type for the
            // value of any field.
            return field.getCustomFieldType() instanceof CalculatedCFType<?, ?> calculated
                    ? calculated.getValueFromIssue(field, this)
                    : values.get(field.getIdAsLong());
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof Issue && getId.equals(((Issue) o).getId());
        }

        @Override
        public int hashCode() {
            return getId.hashCode();
        }

        @Override
        public String toString() {
            return getKey;
        }
    }
}
