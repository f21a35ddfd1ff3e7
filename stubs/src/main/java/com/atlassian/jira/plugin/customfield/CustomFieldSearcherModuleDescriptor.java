// Host stand-in: the descriptor of a custom field searcher module.
package com.atlassian.jira.plugin.customfield;

public interface CustomFieldSearcherModuleDescriptor {
    String getKey();
}
