// Host stand-in: a text custom field.
package com.atlassian.jira.issue.customfields.impl;

public class GenericTextCFType extends AbstractCustomFieldType<String, String> {
}
