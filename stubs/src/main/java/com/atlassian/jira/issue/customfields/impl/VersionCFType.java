// Host stand-in: a version picker custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.project.version.Version;
import java.util.Collection;

public class VersionCFType extends AbstractCustomFieldType<Collection<Version>, Version> {
}
