// Host stand-in: a text custom field rendered with wiki markup.
package com.atlassian.jira.issue.customfields.impl;

public class RenderableTextCFType extends GenericTextCFType {
}
