// Host stand-in: a project picker custom field.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.project.Project;

public class ProjectCFType extends AbstractCustomFieldType<Project, Project> {
}
