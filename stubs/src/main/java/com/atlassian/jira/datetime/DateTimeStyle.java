// Host stand-in: the styles of date formatting.
package com.atlassian.jira.datetime;

public enum DateTimeStyle {
    DATE
}
