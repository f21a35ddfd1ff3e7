/*
 * Records the versions chosen in a version custom field as one joined attribute under this field's
 * id string, mapping each Version through VersionNameFn before joining.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.VersionCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.version.Version;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class VersionCFTypeCollector extends CFTypeCollector {
    public VersionCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueFieldCollector context) {
        final VersionCFType cftype = (VersionCFType)customField.getCustomFieldType();
        Collection<Version> value = cftype.getValueFromIssue(customField, issue);
        // A null collection writes nothing; an empty one still passes an empty list to
        // putJoinedStringsInAttributes.
        if ( value != null )
            IssueFieldCollector.putJoinedStringsInAttributes(attributes, customFieldIdStr,
                    value.stream().map(IssueFieldCollector.VersionNameFn).collect(Collectors.toList()));
    }
}
