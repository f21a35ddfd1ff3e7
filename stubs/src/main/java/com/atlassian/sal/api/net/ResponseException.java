// Host stand-in: failure while reading a remote application's response.
package com.atlassian.sal.api.net;

public class ResponseException extends Exception {
    public ResponseException(final String message) {
        super(message);
    }

    public ResponseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
