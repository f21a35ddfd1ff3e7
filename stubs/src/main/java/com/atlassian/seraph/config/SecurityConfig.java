// Host stand-in: the host's login configuration.
package com.atlassian.seraph.config;

public interface SecurityConfig {
    String getLoginURL();

    String getOriginalURLKey();
}
