// Host stand-in: the key of a licensed application, compared by value.
package com.atlassian.application.api;

import java.util.Objects;

public final class ApplicationKey {
    private final String value;

    private ApplicationKey(String value) {
        this.value = Objects.requireNonNull(value);
    }

    /**
     * Takes any non-null text, unlike the host, which rejects badly formed keys.
     */
    public static ApplicationKey valueOf(String value) {
        return new ApplicationKey(value);
    }

    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApplicationKey && ((ApplicationKey) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
