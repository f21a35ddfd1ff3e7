// Host stand-in: formats durations in working weeks, days, hours and minutes.
package com.atlassian.jira.util;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.StringJoiner;

public final class JiraDurationUtils {
    private JiraDurationUtils() {
    }

    public static class PrettyDurationFormatter {
        private final long secondsPerDay;
        private final long secondsPerWeek;

        /**
         * Neither the i18n helper nor the locale is used, so the unit letters stay English; Jira
         * takes them from its i18n texts.
         */
        public PrettyDurationFormatter(BigDecimal hoursPerDay, BigDecimal daysPerWeek, I18nHelper i18nHelper) {
            this.secondsPerDay = hoursPerDay.multiply(BigDecimal.valueOf(3600)).longValue();
            this.secondsPerWeek = daysPerWeek.multiply(BigDecimal.valueOf(secondsPerDay)).longValue();
        }

        // For example 183600 seconds at 8 hours a day and 5 days a week give "1w 1d 3h".
        public String shortFormat(Long duration, Locale locale) {
            if (duration == null) {
                return "";
            }
            long rest = Math.abs(duration);
            final StringJoiner s = new StringJoiner(" ", duration < 0 ? "-" : "", "");
            final long[] sizes = {secondsPerWeek, secondsPerDay, 3600, 60};
            final String[] units = {"w", "d", "h", "m"};
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i] > 0 && rest >= sizes[i]) {
                    s.add(rest / sizes[i] + units[i]);
                    rest %= sizes[i];
                }
            }
            return s.length() > (duration < 0 ? 1 : 0) ? s.toString() : "0m";
        }
    }
}
