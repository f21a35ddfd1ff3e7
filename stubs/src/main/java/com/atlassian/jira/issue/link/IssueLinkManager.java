// Host stand-in: the issue links.
package com.atlassian.jira.issue.link;

import java.util.List;

public interface IssueLinkManager {
    List<IssueLink> getInwardLinks(Long destinationId);

    List<IssueLink> getOutwardLinks(Long sourceId);

    boolean isLinkingEnabled();
}
