// Host stand-in: a menu link that a web-item provider gives the host.
package com.atlassian.plugin.web.api;

import java.util.Map;

public interface WebItem {
    String getSection();

    String getUrl();

    String getAccessKey();

    String getEntryPoint();

    String getCompleteKey();

    String getLabel();

    String getTitle();

    String getStyleClass();

    String getId();

    Map<String, String> getParams();

    int getWeight();
}
