// Host stand-in: a time zone.
package com.atlassian.jira.timezone;

public interface TimeZoneInfo {
    String getTimeZoneId();
}
