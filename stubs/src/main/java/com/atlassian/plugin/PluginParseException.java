// Host stand-in: a plugin module could not be set up from its descriptor.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {
    public PluginParseException(final String message) {
        super(message);
    }

    public PluginParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
