// Host stand-in: whether fields are hidden.
package com.atlassian.jira.web;

public interface FieldVisibilityManager {
}
