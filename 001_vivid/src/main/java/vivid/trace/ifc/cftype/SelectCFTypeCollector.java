/*
 * Writes a single select custom field into the attributes as the chosen option's value.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class SelectCFTypeCollector extends CFTypeCollector {

  public SelectCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    SelectCFType cftype = (SelectCFType) customField.getCustomFieldType();
    Option value = cftype.getValueFromIssue(customField, issue);
    // An unset field gives a null option and writes nothing; otherwise Option.getValue supplies
    // the text.
    if (value != null)
      IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, value.getValue());
  }

}
