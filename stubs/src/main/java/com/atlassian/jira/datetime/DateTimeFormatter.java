// Host stand-in: formats dates for a user in a style.
package com.atlassian.jira.datetime;

import java.util.Date;

public interface DateTimeFormatter {
    DateTimeFormatter forLoggedInUser();

    DateTimeFormatter withStyle(DateTimeStyle style);

    String format(Date date);
}
