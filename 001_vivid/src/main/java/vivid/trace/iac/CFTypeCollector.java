package vivid.trace.iac;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

/**
 * Custom field value collector type.
 */
abstract class CFTypeCollector implements Collector {

    /**
     * The custom field for which this object is collecting values.
     */
    final protected CustomField customField;
    /**
     * The ID of the custom field for which this object is collecting values, as specified in the schema.
     */
    final protected String customFieldIdStr;

    /**
     * Subclasses cast the field's type to their own custom field type, so a collector must only be
     * built for a field of the matching type.
     */
    protected CFTypeCollector(CustomField customField, String customFieldIdStr) {
        this.customField = customField;
        this.customFieldIdStr = customFieldIdStr;
    }

    @Override
    abstract public void collect(Issue issue, Map<String, Object> attributes, IssueAttributeCollector context);
}
