// Host stand-in: a file attached to an issue.
package com.atlassian.jira.issue.attachment;

public interface Attachment {
    Long getId();

    String getFilename();
}
