// Host stand-in: formats numbers for a locale.
package com.atlassian.jira.util.velocity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberTool {
    private final Locale locale;

    public NumberTool(Locale locale) {
        this.locale = locale;
    }

    public String format(Object number) {
        final Number n = number instanceof Number ? (Number) number : toNumber(number);
        return n != null ? NumberFormat.getNumberInstance(locale).format(n) : null;
    }

    private static Number toNumber(Object o) {
        try {
            return o != null ? new BigDecimal(o.toString()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
