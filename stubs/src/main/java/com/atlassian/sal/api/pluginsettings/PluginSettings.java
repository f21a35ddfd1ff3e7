// Host stand-in: a namespace of stored add-on settings.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {
    Object get(String key);

    Object remove(String key);
}
