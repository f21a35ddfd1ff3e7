// Host stand-in: a type of issue link with its outward and inward names.
package com.atlassian.jira.issue.link;

public interface IssueLinkType {
    Long getId();

    String getName();

    String getOutward();

    String getInward();

    boolean isSubTaskLinkType();
}
