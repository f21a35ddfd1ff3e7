/*
 * Writes a date-time custom field as a value typed "datetime" whose text is the epoch
 * milliseconds.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Date;
import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class DateTimeCFTypeCollector extends CFTypeCollector {
  public DateTimeCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    DateTimeCFType cftype = (DateTimeCFType) customField.getCustomFieldType();
    Date date = cftype.getValueFromIssue(customField, issue);
    // Same encoding as the date collector, differing only in the type tag; a null value writes
    // nothing.
    if (date != null)
      attributes.put(customFieldIdStr, IssueFieldCollector.typedValue("datetime", Long.toString(date.getTime())));
  }
}
