// Host stand-in: gives the URL of a plugin's static web resource.
package com.atlassian.webresource.api;

public interface WebResourceUrlProvider {
    String getStaticPluginResourceUrl(String moduleCompleteKey, String resourceName, UrlMode urlMode);
}
