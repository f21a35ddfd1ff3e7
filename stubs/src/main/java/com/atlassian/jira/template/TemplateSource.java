// Host stand-in: where a template is read from.
package com.atlassian.jira.template;

public interface TemplateSource {
}
