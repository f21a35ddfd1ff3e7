// Host stand-in: a custom field type giving a field's value on an issue.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

public interface CustomFieldType<T, S> {
    String getKey();

    T getValueFromIssue(CustomField field, Issue issue);
}
