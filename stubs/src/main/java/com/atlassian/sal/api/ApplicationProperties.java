// Host stand-in: the host's application properties service (base URL, property values).
package com.atlassian.sal.api;

public interface ApplicationProperties {
    String getBaseUrl(UrlMode urlMode);

    String getPropertyValue(String key);
}
