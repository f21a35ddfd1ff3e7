// Host stand-in: an option of a select custom field.
package com.atlassian.jira.issue.customfields.option;

public interface Option {
    String getValue();
}
