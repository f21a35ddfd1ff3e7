// Host stand-in: the custom fields, their types and searchers.
package com.atlassian.jira.issue;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import java.util.List;

public interface CustomFieldManager {
    CustomField createCustomField(String fieldName, String description, CustomFieldType fieldType, CustomFieldSearcher customFieldSearcher, List<JiraContextNode> contexts, List<IssueType> issueTypes);

    CustomField getCustomFieldObject(Long id);

    CustomField getCustomFieldObjectByName(String customFieldName);

    List<CustomField> getCustomFieldObjects();

    CustomFieldSearcher getCustomFieldSearcher(String key);

    CustomFieldType getCustomFieldType(String key);

    void refresh();

    void removeCustomField(CustomField customField) throws RemoveException;
}
