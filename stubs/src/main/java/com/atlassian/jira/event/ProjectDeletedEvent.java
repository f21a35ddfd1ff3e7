// Host stand-in: event published when a project is deleted.
package com.atlassian.jira.event;

public class ProjectDeletedEvent {
    private final Long id;

    public ProjectDeletedEvent(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
