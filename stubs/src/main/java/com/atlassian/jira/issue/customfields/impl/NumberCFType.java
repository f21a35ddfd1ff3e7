// Host stand-in: a number custom field.
package com.atlassian.jira.issue.customfields.impl;

public class NumberCFType extends AbstractCustomFieldType<Double, Double> {
}
