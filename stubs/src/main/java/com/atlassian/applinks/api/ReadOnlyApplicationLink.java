// Host stand-in: a link to a remote application.
package com.atlassian.applinks.api;

import java.net.URI;

public interface ReadOnlyApplicationLink {
    String getId();

    String getName();

    URI getDisplayUrl();
}
