// Host stand-in: the default time zone and that of a user.
package com.atlassian.jira.timezone;

import com.atlassian.jira.bc.JiraServiceContext;

public interface TimeZoneService {
    TimeZoneInfo getDefaultTimeZoneInfo(JiraServiceContext serviceContext);

    TimeZoneInfo getUserTimeZoneInfo(JiraServiceContext serviceContext);
}
