/*
 * Writes a date custom field as a value typed "date" whose text is the epoch milliseconds.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Date;
import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class DateCFTypeCollector extends CFTypeCollector {
  public DateCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    DateCFType cftype = (DateCFType) customField.getCustomFieldType();
    Date date = cftype.getValueFromIssue(customField, issue);
    // An unset date writes nothing; otherwise the value is Date.getTime as a decimal string, so
    // the epoch start gives "0".
    if (date != null)
      attributes.put(customFieldIdStr, IssueFieldCollector.typedValue("date", Long.toString(date.getTime())));
  }
}
