// Host stand-in: a response received from a remote application.
package com.atlassian.sal.api.net;

import java.util.Map;

public interface Response {
    int getStatusCode();

    Map<String, String> getHeaders();

    String getResponseBodyAsString() throws ResponseException;
}
