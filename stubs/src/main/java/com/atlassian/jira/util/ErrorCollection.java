// Host stand-in: a list of error messages.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A class; Jira's ErrorCollection is an interface.
 */
public class ErrorCollection {
    private final List<String> errorMessages = new ArrayList<>();

    public void addErrorMessage(String message) {
        errorMessages.add(message);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public boolean hasAnyErrors() {
        return !errorMessages.isEmpty();
    }

    @Override
    public String toString() {
        return "Errors: " + errorMessages;
    }
}
