/*
 * Records a team custom field's team name by reading the field type's teamManager member and
 * calling its getTeamName method through reflection.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class TeamCustomFieldCFTypeCollector extends ReflectiveCFTypeCollector {
    public TeamCustomFieldCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueFieldCollector context) {
        final CustomFieldType cftype = customField.getCustomFieldType();
        Object value = cftype.getValueFromIssue(customField, issue);
        // Any failure along the chain is swallowed and no attribute is written. Such failures
        // include a non-numeric value, a missing member (Option.get() on none throws) or a failed
        // invoke.
        try {
            if ( value != null ) {
                // The stored value is a team id string; for example, "42" becomes 42 and is passed
                // to getTeamName(int).
                int teamId = Integer.parseInt((String) value);
                // the team name is looked up reflectively through the field type's team manager
                Field f_teamManager = getField(cftype.getClass(), "teamManager").get();
                Object o_teamManager = f_teamManager.get(cftype);
                // The method is looked up on the manager's runtime class with a single int
                // parameter.
                Method m_getTeamName = getMethod(o_teamManager.getClass(), "getTeamName", int.class).get();
                Object o_teamName = m_getTeamName.invoke(o_teamManager, teamId);
                IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, o_teamName.toString());
            }
        } catch (Exception e) {}
    }
}
