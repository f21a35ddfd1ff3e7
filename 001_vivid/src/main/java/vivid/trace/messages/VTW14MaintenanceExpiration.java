/*
 * Builds the localized warning about maintenance expiry in one of three variants, chosen by the
 * caller. message formats the expiry date for the logged-in user and counts the whole days between
 * the license's now() and that date. It fills the variant's key with both values and attaches a
 * renewal hint with the same date as a detail. The day count has no sign, so only the variant
 * tells whether the date lies ahead or behind.
 */
package vivid.trace.messages;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.util.I18nHelper;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

import vivid.trace.Static;
import vivid.trace.license.VividIssuedLicense;

/** The add-on maintenance expiration date is close or has been reached. */
public class VTW14MaintenanceExpiration extends CodedMessage
{
  /**
   * The only instance, used just to read the inherited type and code.
   */
  private static final VTW14MaintenanceExpiration M = new VTW14MaintenanceExpiration();

  /**
   * Each constant carries its own i18n key, and the caller passes the variant directly instead of
   * a permission flag.
   */
  public enum Variant
  { NEARLY_EXPIRED
    ( "vivid.trace.warning.vtw-14-active-maintenance-nearly-expired" )
    , RECENTLY_EXPIRED
    ( "vivid.trace.warning.vtw-14-maintenance-recently-expired" )
    , EXPIRED
    ( "vivid.trace.warning.vtw-14-maintenance-expired" )
    ;

    private final String i18nKey;

    Variant(final String i18nKey)
    { this.i18nKey = i18nKey;
    }
  }

  private VTW14MaintenanceExpiration()
  { }

  public static Message message(final I18nHelper                 i18n,
                                final DateTime                   maintenanceExpiryDate,
                                final Variant                    variant,
                                final DateTimeFormatterFactory   dateTimeFormatterFactory,
                                final VividIssuedLicense         license
                               )
  { final String formattedMaintenanceExpiryDate = Static.formatDateForLoggedInUser(maintenanceExpiryDate, dateTimeFormatterFactory);
    // The formatted date is computed once and used both in the body text and in the
    // supplementaryMessage detail.
    return new Message.MessageBuilder(M.getMessageType(),
                                      i18n.getText( variant.i18nKey,
                                                    formattedMaintenanceExpiryDate
                                                  , String.valueOf(VTW14MaintenanceExpiration.daysFromNow(license, maintenanceExpiryDate))
                                                  )
                                     )
                      .code(M.getMessageCode())
                      .addDetail("supplementaryMessage", i18n.getText("vivid.trace.addon-licensing.details.status.renew-maintenance", formattedMaintenanceExpiryDate))
                      .build();
  }

  /**
   * Returns the absolute number of whole days between license.now() and pointInTime, using the
   * license's clock. The interval always starts at the earlier instant, because Joda's Interval
   * rejects an end before its start. getStandardDays truncates, so 2 days 23 hours gives 2 in
   * either direction, and equal instants give 0.
   */
  private static long daysFromNow(final VividIssuedLicense license, final DateTime pointInTime)
  { final DateTime    now      = license.now();
    final Interval     interval = now.isBefore(pointInTime.toInstant())
                                  ? new Interval(now, pointInTime)
                                  : new Interval(pointInTime, now);
    final Duration     duration = interval.toDuration();
    return duration.getStandardDays();
  }
}
