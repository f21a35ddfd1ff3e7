// Host stand-in: the searcher of a custom field.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;

public interface CustomFieldSearcher {
    CustomFieldSearcherModuleDescriptor getDescriptor();
}
