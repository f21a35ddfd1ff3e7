/*
 * Writes a multi-user custom field into the attributes as one joined string, using each user's
 * display name.
 */
package vivid.trace.ifc.cftype;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.MultiUserCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import vivid.trace.ifc.IssueFieldCollector;

public class MultiUserCFTypeCollector extends CFTypeCollector {

  public MultiUserCFTypeCollector(CustomField customField, String customFieldIdStr) {
    super(customField, customFieldIdStr);
  }

  @Override
  public void collect(Issue issue, Map<String, Object> attributes, IssueFieldCollector context) {
    MultiUserCFType cftype = (MultiUserCFType) customField.getCustomFieldType();
    Collection<ApplicationUser> value = cftype.getValueFromIssue(customField, issue);
    if (value != null)
      IssueFieldCollector.putJoinedStringsInAttributes(attributes, customFieldIdStr, value.stream().map(IssueFieldCollector.UserDisplayNameFn).collect(Collectors.toList()));
  }
}
