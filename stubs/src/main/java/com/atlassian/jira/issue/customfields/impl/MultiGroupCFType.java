// Host stand-in: a multi-group custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.crowd.embedded.api.Group;
import java.util.Collection;

public class MultiGroupCFType extends AbstractCustomFieldType<Collection<Group>, Group> {
}
