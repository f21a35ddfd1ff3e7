// Host stand-in: the result of a service call with its errors.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

/**
 * A class here, unlike the host, where ServiceOutcome is an interface.
 */
public class ServiceOutcome<T> {
    private final ErrorCollection errorCollection;
    private final T returnedValue;

    public ServiceOutcome(ErrorCollection errorCollection, T returnedValue) {
        this.errorCollection = errorCollection;
        this.returnedValue = returnedValue;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }

    public T getReturnedValue() {
        return returnedValue;
    }

    public boolean isValid() {
        return !errorCollection.hasAnyErrors();
    }
}
