// Host stand-in: thrown when JQL text cannot be parsed.
package com.atlassian.jira.jql.parser;

public class JqlParseException extends Exception {
    public JqlParseException(String message) {
        super(message);
    }
}
