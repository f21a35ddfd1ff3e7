// Host stand-in: a multi-select custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.option.Option;
import java.util.Collection;

public class MultiSelectCFType extends AbstractCustomFieldType<Collection<Option>, Option> {
}
