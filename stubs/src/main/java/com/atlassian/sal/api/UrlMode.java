// Host stand-in: how the host builds its base URL.
package com.atlassian.sal.api;

public enum UrlMode {
    CANONICAL
}
