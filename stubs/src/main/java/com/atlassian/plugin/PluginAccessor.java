// Host stand-in: the host's registry of installed plugins (the add-on calls none of its members).
package com.atlassian.plugin;

public interface PluginAccessor {
}
