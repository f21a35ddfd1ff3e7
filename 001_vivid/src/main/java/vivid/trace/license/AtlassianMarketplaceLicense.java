/*
 * Wraps a PluginLicense from the Atlassian plugin license manager so it answers the same License
 * questions as a Vivid issued license. Most calls delegate to the wrapped license, converting its
 * types on the way: Java zoned dates become Joda DateTime values, UPM options become vavr options,
 * and Marketplace license types are mapped onto Vivid's own. Validity comes straight from the
 * wrapped license and drives the status message, which also links to the plugin manager page.
 */
package vivid.trace.license;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;

import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.time.ZonedDateTime;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.trace.components.AddOnInformation;
import vivid.trace.jira.lib.Jira;

/**
 * Adapts an Atlassian Marketplace license to {@link License}, so it can be used alike a Vivid issued (direct purchase) license.
 */
public class AtlassianMarketplaceLicense implements License {
    /**
     * Used only to build the plugin manager link in the status message.
     */
    private final ApplicationProperties applicationProperties;
    private final PluginLicense license;

    AtlassianMarketplaceLicense(ApplicationProperties applicationProperties, PluginLicense license) {
        this.applicationProperties = applicationProperties;
        this.license = license;
    }

    /**
     * Marketplace TESTING becomes Vivid TRIAL; any Marketplace type missing from this table is
     * handled by getLicenseType's fallback.
     */
    private static final Map<LicenseType, vivid.license.LicenseType> BY_ATLASSIAN_LICENSE_TYPE = HashMap.of(
        LicenseType.ACADEMIC,    vivid.license.LicenseType.ACADEMIC,
        LicenseType.COMMERCIAL,  vivid.license.LicenseType.COMMERCIAL,
        LicenseType.DEMONSTRATION, vivid.license.LicenseType.DEMONSTRATION,
        LicenseType.NON_PROFIT,  vivid.license.LicenseType.NON_PROFIT,
        LicenseType.OPEN_SOURCE, vivid.license.LicenseType.OPEN_SOURCE,
        LicenseType.TESTING,     vivid.license.LicenseType.TRIAL
    );

    @Override
    public Option<vivid.license.LicenseType> getLicenseType() {
        // A type not in the table yields COMMERCIAL, so this result is never empty even though the
        // interface allows empty.
        return BY_ATLASSIAN_LICENSE_TYPE.get(license.getLicenseType()).orElse(Option.of(vivid.license.LicenseType.COMMERCIAL));
    }

    @Override
    public Option<DateTime> getMaintenanceExpiryDate() {
        final Optional<ZonedDateTime> zdt = license.getMaintenanceExpiryZonedDate();
        // Keeps the exact epoch-millisecond instant and builds the Joda zone from the offset id,
        // so the zone is a fixed offset such as +02:00 rather than a named region.
        return zdt.map(zonedDateTime -> Option.of(new DateTime(zonedDateTime.toInstant().toEpochMilli(), DateTimeZone.forID(zonedDateTime.getOffset().getId()))))
                .orElseGet(Option::none);
    }

    @Override
    public String getOrganization() {
        return license.getOrganization().getName();
    }

    @Override
    public DateTime getIssueDate() {
        final ZonedDateTime zdt = license.getPurchaseZonedDate();
        // Same conversion as the maintenance date, but the purchase date is read directly with no
        // empty case.
        return new DateTime(zdt.toInstant().toEpochMilli(), DateTimeZone.forID(zdt.getOffset().getId()));
    }

    @Override
    public MessageSet getStatusMessages(Option<I18n.ResolverAdapter> i18nResolverAdapterOptional, DateTimeFormatterFactory dateTimeFormatterFactory, AddOnInformation addOnInformation) {
        // Always exactly one message: INFO when valid, ERROR when not. Both carry the same
        // supplementary HTML detail, which takes the link markup and the closing tag as separate
        // text arguments.
        return MessageSet.of(
                (isValid()
                    ? new Message.MessageBuilder(MessageType.INFO, I18n.getText(i18nResolverAdapterOptional, "vivid.phrase.valid"))
                    : new Message.MessageBuilder(MessageType.ERROR, I18n.getText(i18nResolverAdapterOptional, "vivid.phrase.invalid"))
                ).addDetail("supplementary-message", I18n.getText(i18nResolverAdapterOptional, "vivid.trace.add-on-licensing.summary.valid-atlassian-marketplace-issued.html",
                            I18n.getText(i18nResolverAdapterOptional, "vivid.phrase.upm"), Strings.htmlA(Jira.upmUrl(applicationProperties, "vivid.trace")), "</a>")
                ).build()
        );
    }

    @Override
    public String getIssuer(Option<I18n.ResolverAdapter> i18nResolverAdapterOptional) {
        return I18n.getText(i18nResolverAdapterOptional, "vivid.trace.phrase.atlassian-marketplace");
    }

    @Override
    public Option<String> getRawLicenseKeyOptional() {
        // Always empty, because the wrapped license supplies no raw key.
        return Option.none();
    }

    @Override
    public Option<String> getSupportEntitlementNumber() {
        return toOptional(license.getSupportEntitlementNumber());
    }

    @Override
    public boolean isValid() {
        return license.isValid();
    }

    /**
     * Converts a UPM option to a vavr option; vavr's Option.of turns a null value into none.
     */
    private <T> Option<T> toOptional(com.atlassian.upm.api.util.Option<T> fromOption) {
        return fromOption.isDefined() ? Option.of(fromOption.get()) : Option.none();
    }
}
