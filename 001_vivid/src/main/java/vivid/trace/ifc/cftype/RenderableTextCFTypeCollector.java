/*
 * Copies a renderable text custom field value as stored (the raw text) into the attributes under
 * the field's key.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.RenderableTextCFType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Map;

import vivid.trace.ifc.IssueFieldCollector;

public class RenderableTextCFTypeCollector extends CFTypeCollector {

  public RenderableTextCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    RenderableTextCFType cftype = (RenderableTextCFType) customField.getCustomFieldType();
    String value = cftype.getValueFromIssue(customField, issue);
    // As with generic text, a null value is passed on as it is.
    IssueFieldCollector.putStringInAttributes(attributes, customFieldIdStr, value);
  }
}
