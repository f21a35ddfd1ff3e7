/*
 * Records the display name of the user held in a user-picker custom field under this field's id
 * string, writing nothing when the field is empty.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.UserCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class UserCFTypeCollector extends CFTypeCollector {
    public UserCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
        final UserCFType cftype = (UserCFType) customField.getCustomFieldType();
        final Object value = cftype.getValueFromIssue(customField, issue);

        if ( value != null ) {
            // The value arrives as Object, so it is cast to ApplicationUser; a non-null value of
            // any other type would throw ClassCastException.
            ApplicationUser user = (ApplicationUser) value;
            IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, user.getDisplayName());
        }
    }
}
