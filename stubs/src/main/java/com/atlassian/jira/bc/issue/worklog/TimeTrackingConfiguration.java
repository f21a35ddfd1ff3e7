// Host stand-in: the working hours per day and days per week.
package com.atlassian.jira.bc.issue.worklog;

import java.math.BigDecimal;

public interface TimeTrackingConfiguration {
    BigDecimal getHoursPerDay();

    BigDecimal getDaysPerWeek();
}
