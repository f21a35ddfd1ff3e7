// Host stand-in: a labels custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.label.Label;
import java.util.Set;

public class LabelsCFType extends AbstractCustomFieldType<Set<Label>, Label> {
}
