/*
 * Builds the coded warning about maintenance expiry in one of three wordings, chosen by Variant.
 * The expiry date is formatted for the logged-in user and appears both in the main text and in a
 * supplementary renewal detail. The main text also gets the whole days between the license's now
 * and the expiry.
 */
package vivid.lib.messages;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;

import io.vavr.control.Option;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import vivid.lib.I18n;
import vivid.trace.jira.lib.Jira;
import vivid.trace.license.VividIssuedLicense;

public class VTW14MaintenanceExpiration extends CodedMessage {
    /**
     * Each constant carries the key of its own localized text.
     */
    public enum Variant {
        NEARLY_EXPIRED("vivid.trace.warning.vtw-14-active-maintenance-nearly-expired"),
        RECENTLY_EXPIRED("vivid.trace.warning.vtw-14-maintenance-recently-expired"),
        EXPIRED("vivid.trace.warning.vtw-14-maintenance-expired");
        
        private final String i18nKey;
        
        Variant(final String i18nKey) {
            this.i18nKey = i18nKey;
        }
    }
    
    private static final VTW14MaintenanceExpiration M = new VTW14MaintenanceExpiration();

    private VTW14MaintenanceExpiration() {
        // Never instantiate me
    }

    public static Message message(
        Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
        DateTime maintenanceExpiryDate,
        Variant variant,
        DateTimeFormatterFactory dateTimeFormatterFactory,
        VividIssuedLicense license) {
        // The date is formatted once, so the main text and the supplementary detail show the same
        // date string.
        final String formattedMaintenanceExpiryDate = Jira.formatDateForLoggedInUser(maintenanceExpiryDate, dateTimeFormatterFactory);
        return new Message.MessageBuilder(
            M.getMessageType(),
            I18n.getText(
                i18nResolverAdapterOption,
                variant.i18nKey,
                formattedMaintenanceExpiryDate,
                String.valueOf(daysFromNow(license, maintenanceExpiryDate))))
            .code(M.getMessageCode())
            .addDetail("supplementary-message", I18n.getText(
                i18nResolverAdapterOption,
                "vivid.trace.add-on-licensing.details.status.renew-maintenance",
                formattedMaintenanceExpiryDate))
            .build();
    }

    // Whole days between the license's "now" and the given point in time, regardless of order
    private static long daysFromNow(final VividIssuedLicense license, final DateTime pointInTime) {
        final DateTime now = license.now();
        final Interval interval;
        // A Joda Interval rejects an end that comes before its start, so the earlier instant must
        // go first; equal instants fall to the else branch and give a zero-length interval.
        if (now.isBefore(pointInTime.toInstant())) {
            interval = new Interval(now, pointInTime);
        }
        else {
            interval = new Interval(pointInTime, now);
        }
        // Standard days are 24-hour blocks and any remainder is dropped, so an expiry 66 hours
        // away from now yields 2.
        return interval.toDuration().getStandardDays();
    }
}
