// Host stand-in: gives the host's login configuration.
package com.atlassian.seraph.config;

public class SecurityConfigFactory {
    /**
     * These values are fixed in this stub, whereas Seraph reads the login settings from its
     * configuration file.
     */
    private static final SecurityConfig INSTANCE = new SecurityConfig() {
        @Override
        public String getLoginURL() {
            return "/login.jsp?os_destination=${originalurl}";
        }

        @Override
        public String getOriginalURLKey() {
            return "os_destination";
        }
    };

    private SecurityConfigFactory() {
    }

    public static SecurityConfig getInstance() {
        return INSTANCE;
    }
}
