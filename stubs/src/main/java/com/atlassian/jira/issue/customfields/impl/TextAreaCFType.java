// Host stand-in: a multi-line text custom field.
package com.atlassian.jira.issue.customfields.impl;

public class TextAreaCFType extends GenericTextCFType {
}
