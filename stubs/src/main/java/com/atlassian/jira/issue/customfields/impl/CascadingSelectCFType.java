// Host stand-in: a cascading select custom field (parent option under key null, child under "1").
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.option.Option;
import java.util.Map;

public class CascadingSelectCFType extends AbstractCustomFieldType<Map<String, Option>, Option> {
}
