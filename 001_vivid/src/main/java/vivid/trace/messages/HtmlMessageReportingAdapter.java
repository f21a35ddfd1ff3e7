/*
 * Adds each reported condition to a given MessageSet as a coded message, building every text with
 * the helper fixed at construction. The license and custom field errors are built in HTML format
 * with the stored application properties. The two warnings take neither a format nor the admin
 * flag, and they use the properties passed by the caller, not the stored field.
 */
package vivid.trace.messages;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.sal.api.ApplicationProperties;
import com.google.common.base.Optional;

/**
 * Defines the part of the adapter for HTML messages.
 */
public class HtmlMessageReportingAdapter implements MessageReportingAdapter {

    /**
     * The application properties passed on to the messages that need them.
     */
    private final ApplicationProperties applicationProperties;

    /**
     * The internationalisation helper.
     */
    private final I18nHelper i18nHelper;

    /**
     * @param applicationProperties
     *            See {@link #applicationProperties}
     * @param i18nHelper
     *            The internationalisation helper.
     */
    public HtmlMessageReportingAdapter(final ApplicationProperties applicationProperties,
            final I18nHelper i18nHelper) {
        // The i18nHelper is used by all four report methods, while the stored properties serve
        // only the two error reports.
        this.applicationProperties = applicationProperties;
        this.i18nHelper = i18nHelper;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reportAddOnUnlicensed(final MessageSet messageSet, final boolean hasAnyJiraGlobalAdminPermission) {
        // The stored properties go in wrapped in Optional here, while the custom field message
        // below takes them bare.
        messageSet.add(VTE17LicenseInvalid.message(this.i18nHelper,
                hasAnyJiraGlobalAdminPermission,
                MessageFormat.HTML, Optional.of(this.applicationProperties)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reportDirectionsCustomFieldInvalid(final MessageSet messageSet, final boolean hasAnyJiraGlobalAdminPermission) {
        messageSet.add(VTE16DirectionsCustomFieldInvalid.message(this.i18nHelper, hasAnyJiraGlobalAdminPermission, MessageFormat.HTML, this.applicationProperties));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reportIssueLinkingDeactivated(final MessageSet messageSet, ApplicationProperties applicationProperties) {
        // Here applicationProperties is the parameter, which shadows the field of the same name.
        messageSet.add(VTW8IssueLinkingDeactivated.message(this.i18nHelper, applicationProperties));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reportSubTasksDisabled(final MessageSet messageSet, ApplicationProperties applicationProperties) {
        messageSet.add(VTW9SubTasksDeactivated.message(this.i18nHelper,
                applicationProperties));
    }
}
