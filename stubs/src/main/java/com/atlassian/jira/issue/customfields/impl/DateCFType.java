// Host stand-in: a date custom field.
package com.atlassian.jira.issue.customfields.impl;

import java.util.Date;

public class DateCFType extends AbstractCustomFieldType<Date, Date> {
}
