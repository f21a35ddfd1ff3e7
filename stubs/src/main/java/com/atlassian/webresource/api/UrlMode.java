// Host stand-in: how the host builds a web-resource URL.
package com.atlassian.webresource.api;

public enum UrlMode {
    ABSOLUTE
}
