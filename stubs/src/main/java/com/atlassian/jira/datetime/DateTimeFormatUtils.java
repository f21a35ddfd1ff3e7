// Host stand-in: the date and date-time formats of the host's JavaScript date pickers.
package com.atlassian.jira.datetime;

public final class DateTimeFormatUtils {
    private static final String DATE_FORMAT = "%e/%b/%y";
    private static final String DATE_TIME_FORMAT = "%e/%b/%y %I:%M %p";

    private DateTimeFormatUtils() {
    }

    public static String getDateFormat() {
        return DATE_FORMAT;
    }

    public static String getDateTimeFormat() {
        return DATE_TIME_FORMAT;
    }
}
