// Host stand-in: the descriptor of a JQL function module: the name the function goes by.
package com.atlassian.jira.plugin.jql.function;

public interface JqlFunctionModuleDescriptor {
    String getFunctionName();
}
