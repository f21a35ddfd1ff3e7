// Host stand-in: a date-time custom field.
package com.atlassian.jira.issue.customfields.impl;

import java.util.Date;

public class DateTimeCFType extends AbstractCustomFieldType<Date, Date> {
}
