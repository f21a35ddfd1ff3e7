// Host stand-in: base of custom field types: the key given at start, the value the issue holds.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

public abstract class AbstractCustomFieldType<T, S> implements CustomFieldType<T, S> {
    private String key;

    public void init(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValueFromIssue(CustomField field, Issue issue) {
        return issue != null ? (T) issue.getCustomFieldValue(field) : null;
    }
}
