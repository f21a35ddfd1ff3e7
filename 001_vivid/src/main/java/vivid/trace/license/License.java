package vivid.trace.license;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;

import io.vavr.control.Option;

import org.joda.time.DateTime;

import vivid.lib.I18n;
import vivid.lib.messages.MessageSet;
import vivid.license.LicenseType;
import vivid.trace.components.AddOnInformation;

/**
 * A license as the add-on sees it, whether issued by Vivid or by the Atlassian Marketplace.
 * Callers read every license through these methods alone.
 */
public interface License {
    /**
     * @return Empty if license type is not known.
     */
    Option<LicenseType> getLicenseType();

    /**
     * Date maintenance expires.
     * @return Empty if there is no maintenance expiry date. Never null.
     */
    Option<DateTime> getMaintenanceExpiryDate();

    /**
     * Name of the licensed organization.
     */
    String getOrganization();

    /**
     * Date that the license was issued.
     */
    DateTime getIssueDate();

    /**
     * Message for user to read and act upon. Example: if license is invalid, tell user this.
     * @param i18nResolverAdapterOptional To get internationalized messages.
     * @return Always has at least one message, never null. Primary message indicates shoulder-tap or all-ok.
     */
    MessageSet getStatusMessages(Option<I18n.ResolverAdapter> i18nResolverAdapterOptional, DateTimeFormatterFactory dateTimeFormatterFactory, AddOnInformation addOnInformation);

    /**
     * Indicates who issued the license.
     *
     * @return Never null.
     */
    String getIssuer(Option<I18n.ResolverAdapter> i18nResolverAdapterOptional);

    /**
     * Raw license key, if known.<br>
     * Sensitive: do not log it and do not include it in exception messages.
     */
    Option<String> getRawLicenseKeyOptional();

    /**
     * Support entitlement number.
     *
     * @return If not empty, a non-null value.
     */
    Option<String> getSupportEntitlementNumber();

    /**
     * Decides the licensing summary message and isAddOnLicenseValid.
     */
    boolean isValid();
}
