// Host stand-in: a JQL function call with its arguments.
package com.atlassian.query.operand;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FunctionOperand implements Operand {
    private final String name;
    private final List<String> args;

    public FunctionOperand(String name, List<String> args) {
        this.name = Objects.requireNonNull(name);
        this.args = List.copyOf(args);
    }

    @Override
    public String getName() {
        return name;
    }

    public List<String> getArgs() {
        return args;
    }

    @Override
    public String getDisplayString() {
        return name + "(" + String.join(", ", args) + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FunctionOperand && ((FunctionOperand) o).name.equalsIgnoreCase(name)
                && ((FunctionOperand) o).args.equals(args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name.toLowerCase(Locale.ROOT), args);
    }

    @Override
    public String toString() {
        return getDisplayString();
    }
}
