// Host stand-in: gives the host a dynamic list of menu links.
package com.atlassian.plugin.web.api.provider;

import com.atlassian.plugin.web.api.WebItem;

import java.util.Map;

public interface WebItemProvider {
    Iterable<WebItem> getItems(Map<String, Object> context);
}
