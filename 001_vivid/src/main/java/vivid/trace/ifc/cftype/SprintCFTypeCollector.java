package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class SprintCFTypeCollector extends ReflectiveCFTypeCollector {
    public SprintCFTypeCollector(CustomField customField, String customFieldIdStr) {
        super(customField, customFieldIdStr);
    }

    @Override
    public void collect(Issue issue, Map<String,Object> attributes, IssueFieldCollector context) {
        final CustomFieldType cftype = customField.getCustomFieldType();
        // The value is expected to be a collection of sprint objects
        final Object value = cftype.getValueFromIssue(customField, issue);
        // A null or non-collection value writes nothing; an empty collection still reaches the put
        // helper with an empty list.
        if ( !(value instanceof Collection) )
            return;
        Collection values = (Collection)value;

        List<String> sprintNames = new ArrayList<>(values.size());

        // Sprint names are read reflectively rather than through a compile-time Sprint type
        for (Object sprint : values) {
            try {
                // get() throws when the method is missing, as does a null sprint or name; each
                // such sprint is dropped and the rest are kept in order.
                Method m_getName = getMethod(sprint.getClass(), "getName").get();
                Object o_name = m_getName.invoke(sprint);
                sprintNames.add(o_name.toString());
            } catch (Exception e) {
                // sprints that don't reflectively provide a name are skipped
            }
        }

        IssueFieldCollector.putJoinedStringsInAttributes(attributes, customFieldIdStr, sprintNames);
    }
}
