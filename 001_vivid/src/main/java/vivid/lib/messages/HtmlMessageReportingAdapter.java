/*
 * Implements MessageReportingAdapter by building each reported message from a VT message class and
 * adding it to the given MessageSet. The Jira properties and the optional i18n resolver are fixed
 * at construction. The license and custom-field reports ask for MessageFormat.HTML and use the
 * stored properties; the other two reports take neither a format nor the stored properties.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.ApplicationProperties;

import io.vavr.control.Option;

import vivid.lib.I18n;
import vivid.lib.atlassian.messages.MessageReportingAdapter;
import vivid.trace.jira.lib.Jira;

/**
 * Reports messages formatted as HTML.
 */
public class HtmlMessageReportingAdapter
        implements MessageReportingAdapter {
    private final ApplicationProperties applicationProperties;
    private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;
    
    public HtmlMessageReportingAdapter(
            ApplicationProperties applicationProperties,
            Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
        this.applicationProperties = applicationProperties;
        this.i18nResolverAdapterOption = i18nResolverAdapterOption;
    }

    @Override
    public void reportAddOnUnlicensed(
            MessageSet messages,
            boolean hasAnyJiraGlobalAdminPermission) {
        // The global-admin flag is passed on unchanged; the last argument is Jira.upmUrl for the
        // "vivid.trace" key, wrapped with Option.of.
        messages.add(
            VTE17LicenseInvalid.message(
                i18nResolverAdapterOption,
                hasAnyJiraGlobalAdminPermission,
                MessageFormat.HTML,
                Option.of(Jira.upmUrl(applicationProperties, "vivid.trace"))));
    }

    @Override
    public void reportDirectionsCustomFieldInvalid(
            MessageSet messages,
            boolean hasAnyJiraGlobalAdminPermission) {
        messages.add(
            VTE16DirectionsCustomFieldInvalid.message(
                i18nResolverAdapterOption,
                hasAnyJiraGlobalAdminPermission,
                MessageFormat.HTML,
                applicationProperties));
    }

    @Override
    public void reportIssueLinkingDeactivated(
            MessageSet messages,
            ApplicationProperties applicationProperties) {
        // Uses the properties passed in, which shadow the field of the same name.
        messages.add(
            VTW8IssueLinkingDeactivated.message(
                i18nResolverAdapterOption, applicationProperties));
    }

    @Override
    public void reportSubTasksDisabled(
            MessageSet messages,
            ApplicationProperties applicationProperties) {
        messages.add(
            VTW9SubTasksDeactivated.message(
                i18nResolverAdapterOption, applicationProperties));
    }
}
