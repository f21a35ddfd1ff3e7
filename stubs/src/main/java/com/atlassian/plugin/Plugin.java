// Host stand-in: an installed plugin.
package com.atlassian.plugin;

public interface Plugin {
    String getKey();
}
