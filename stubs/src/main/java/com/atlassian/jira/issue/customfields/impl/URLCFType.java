// Host stand-in: a URL custom field.
package com.atlassian.jira.issue.customfields.impl;

public class URLCFType extends GenericTextCFType {
}
