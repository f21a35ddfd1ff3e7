// Host stand-in: a custom field.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.project.Project;
import java.util.List;

public interface CustomField {
    Long getIdAsLong();

    String getId();

    String getName();

    String getUntranslatedName();

    String getDescription();

    CustomFieldType getCustomFieldType();

    CustomFieldSearcher getCustomFieldSearcher();

    List<Project> getAssociatedProjectObjects();

    boolean isAllProjects();

    boolean isAllIssueTypes();

    boolean isGlobal();

    boolean isEnabled();
}
