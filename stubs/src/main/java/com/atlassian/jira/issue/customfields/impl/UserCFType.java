// Host stand-in: a single user custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.user.ApplicationUser;

public class UserCFType extends AbstractCustomFieldType<ApplicationUser, ApplicationUser> {
}
