// Host stand-in: the custom fields with the registry of their types and searchers, their managed (locked) state and re-index messages.
package vivid.stubs.jira;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.AbstractCustomFieldType;
import com.atlassian.jira.issue.customfields.searchers.NumberRangeSearcher;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import vivid.stubs.jira.Entities.CustomFieldImpl;

public class CustomFields implements CustomFieldManager, ManagedConfigurationItemService, ReindexMessageManager {

    final ConcurrentSkipListMap<Long, CustomFieldImpl> fields = new ConcurrentSkipListMap<>();
    private final Map<String, CustomFieldType> types = new ConcurrentHashMap<>();
    private final Map<String, CustomFieldSearcher> searchers = new ConcurrentHashMap<>();
    private final Map<String, ManagedConfigurationItem> managed = new ConcurrentHashMap<>();
    private final List<String> reindexMessages = new CopyOnWriteArrayList<>();
    private final IssueStore issueStore;

    CustomFields(final IssueStore issueStore) {
        this.issueStore = issueStore;
    }

    /** The start registers each custom field type of the plugin descriptor by its complete key. */
    public void registerCustomFieldType(final String completeKey, final CustomFieldType type) {
        if (type instanceof AbstractCustomFieldType<?, ?> t && t.getKey() == null) t.init(completeKey);
        types.put(completeKey, type);
    }

    /** The start registers each custom field searcher of the plugin descriptor by its complete key. */
    public void registerCustomFieldSearcher(final String completeKey, final CustomFieldSearcher searcher) {
        if (searcher instanceof NumberRangeSearcher s && s.getDescriptor() == null) {
            final String moduleKey = completeKey.substring(completeKey.indexOf(':') + 1);
            s.init(() -> moduleKey);
        }
        searchers.put(completeKey, searcher);
    }

    @Override
    public CustomFieldType getCustomFieldType(final String key) {
        return key == null ? null : types.get(key);
    }

    @Override
    public CustomFieldSearcher getCustomFieldSearcher(final String key) {
        return key == null ? null : searchers.get(key);
    }

    @Override
    public synchronized CustomField createCustomField(final String fieldName, final String description,
            final CustomFieldType fieldType, final CustomFieldSearcher customFieldSearcher,
            final List<JiraContextNode> contexts, final List<IssueType> issueTypes) {
        if (fieldType == null) throw new IllegalArgumentException("No custom field type for field " + fieldName);
        final long id = fields.isEmpty() ? 10000L : Math.max(10000L, fields.lastKey() + 1);
        final boolean allIssueTypes = issueTypes == null || issueTypes.isEmpty() || issueTypes.contains(null);
        // The contexts argument is dropped, so the field gets no contexts and only an
        // all-or-nothing issue-type flag; Jira builds a field configuration scheme from the
        // contexts and issue types given.
        final CustomFieldImpl field = new CustomFieldImpl(id, fieldName, description, fieldType, customFieldSearcher, List.of(), allIssueTypes);
        fields.put(id, field);
        return field;
    }

    @Override
    public synchronized void removeCustomField(final CustomField customField) throws RemoveException {
        if (getManagedCustomField(customField).getConfigurationItemAccessLevel() == ConfigurationItemAccessLevel.LOCKED)
            throw new RemoveException("Custom field " + customField.getId() + " is locked");
        fields.remove(customField.getIdAsLong());
        managed.remove(customField.getId());
        issueStore.issues.values().forEach(i -> i.values().remove(customField.getIdAsLong()));
    }

    @Override
    public CustomField getCustomFieldObject(final Long id) {
        return id == null ? null : fields.get(id);
    }

    @Override
    public CustomField getCustomFieldObjectByName(final String customFieldName) {
        return fields.values().stream().filter(f -> f.getName().equals(customFieldName)).findFirst().orElse(null);
    }

    @Override
    public List<CustomField> getCustomFieldObjects() {
        return List.copyOf(fields.values());
    }

    /** Nothing is cached, so there is nothing to refresh. */
    @Override
    public void refresh() {
    }

    @Override
    public ManagedConfigurationItem getManagedCustomField(final CustomField customField) {
        return managed.getOrDefault(customField.getId(),
                new ManagedConfigurationItem(customField.getId(), false, null, null));
    }

    @Override
    public ServiceOutcome<ManagedConfigurationItem> updateManagedConfigurationItem(final ManagedConfigurationItem item) {
        final ErrorCollection errors = new ErrorCollection();
        if (fields.values().stream().noneMatch(f -> f.getId().equals(item.getItemId())))
            errors.addErrorMessage("No custom field " + item.getItemId());
        else
            managed.put(item.getItemId(), item);
        return new ServiceOutcome<>(errors, item);
    }

    @Override
    public void pushMessage(final ApplicationUser user, final String i18nTask) {
        // Only the message key is kept and the user argument is ignored, whereas Jira records who
        // pushed the message and when.
        reindexMessages.add(i18nTask);
    }

    /** The re-index messages pushed so far. */
    public List<String> reindexMessages() {
        return List.copyOf(reindexMessages);
    }
}
