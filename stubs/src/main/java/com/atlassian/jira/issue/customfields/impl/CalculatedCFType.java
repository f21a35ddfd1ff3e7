// Host stand-in: base of custom field types whose value is computed from the issue.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

public abstract class CalculatedCFType<T, S> extends AbstractCustomFieldType<T, S> {
    public abstract String getStringFromSingularObject(S singularObject);

    public abstract S getSingularObjectFromString(String string) throws FieldValidationException;

    @Override
    public abstract T getValueFromIssue(CustomField field, Issue issue);

    public boolean isRenderable() {
        return true;
    }
}
