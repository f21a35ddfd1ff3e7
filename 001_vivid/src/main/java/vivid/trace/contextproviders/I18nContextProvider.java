/*
 * Supplies web fragments with a context map holding a single entry, "i18n", which
 * I18n.i18nGetTextMethod builds from an adapter that forwards to the injected I18nResolver's
 * getText.
 */
package vivid.trace.contextproviders;

import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.Map;
import java.util.Objects;

import vivid.lib.I18n;

public class I18nContextProvider extends AbstractJiraContextProvider
{
    private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;

    public I18nContextProvider(@ComponentImport final I18nResolver i18nResolver)
    {
        Objects.requireNonNull(i18nResolver);
        // The requireNonNull check above throws before a null resolver could be captured, so this
        // Option is always non-empty.
        i18nResolverAdapterOption = Option.of(i18nResolver::getText);
    }

    @Override
    public Map<String, Object> getContextMap(ApplicationUser user, JiraHelper jiraHelper)
    {
        // The user and helper are ignored, so every caller gets a map of the same shape.
        return contextMap();
    }

    private Map<String, Object> contextMap()
    {
        // Builds a vavr map and converts it to the java.util.Map that the Jira API expects, making
        // a new map on each call.
        return HashMap.<String, Object>of("i18n", I18n.i18nGetTextMethod(i18nResolverAdapterOption)).toJavaMap();
    }
}
