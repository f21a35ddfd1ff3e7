// Host stand-in: the host's version.
package com.atlassian.jira.util;

public interface BuildUtilsInfo {
    int[] getVersionNumbers();
}
