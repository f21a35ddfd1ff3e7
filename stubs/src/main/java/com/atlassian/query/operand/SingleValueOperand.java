// Host stand-in: a single number or text in a JQL clause.
package com.atlassian.query.operand;

import java.util.Objects;

public class SingleValueOperand implements Operand {
    private final Long longValue;
    private final String stringValue;

    public SingleValueOperand(long longValue) {
        this.longValue = longValue;
        this.stringValue = null;
    }

    public SingleValueOperand(String stringValue) {
        this.longValue = null;
        this.stringValue = Objects.requireNonNull(stringValue);
    }

    public Long getLongValue() {
        return longValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public String getName() {
        return "SingleValueOperand";
    }

    @Override
    public String getDisplayString() {
        return longValue != null ? longValue.toString() : "\"" + stringValue.replace("\"", "\\\"") + "\"";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SingleValueOperand && Objects.equals(((SingleValueOperand) o).longValue, longValue)
                && Objects.equals(((SingleValueOperand) o).stringValue, stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(longValue, stringValue);
    }
}
