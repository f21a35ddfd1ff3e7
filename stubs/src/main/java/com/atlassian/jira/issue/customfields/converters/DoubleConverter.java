// Host stand-in: converts numbers of number custom fields.
package com.atlassian.jira.issue.customfields.converters;

public interface DoubleConverter {
}
