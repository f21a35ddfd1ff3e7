// Host stand-in: a single select custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.option.Option;

public class SelectCFType extends AbstractCustomFieldType<Option, Option> {
}
