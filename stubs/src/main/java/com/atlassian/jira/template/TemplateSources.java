// Host stand-in: template sources.
package com.atlassian.jira.template;

public final class TemplateSources {
    private TemplateSources() {
    }

    public static TemplateSource file(String path) {
        return new File(path);
    }

    public record File(String path) implements TemplateSource {
    }
}
