// Host stand-in: a multi-user custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.user.ApplicationUser;
import java.util.Collection;

public class MultiUserCFType extends AbstractCustomFieldType<Collection<ApplicationUser>, ApplicationUser> {
}
