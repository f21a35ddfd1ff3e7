// Host stand-in: error and warning messages, kept in order of arrival.
package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class MessageSetImpl implements MessageSet {
    private final Set<String> errorMessages = new LinkedHashSet<>();
    private final Set<String> warningMessages = new LinkedHashSet<>();

    @Override
    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    @Override
    public void addWarningMessage(String message) {
        warningMessages.add(message);
    }

    @Override
    public Set<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public Set<String> getWarningMessages() {
        return warningMessages;
    }

    @Override
    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }

    @Override
    public boolean hasAnyMessages() {
        return hasAnyErrors() || !warningMessages.isEmpty();
    }
}
