// Host stand-in: event published when a user is deleted.
package com.atlassian.crowd.event.user;

public class UserDeletedEvent {
    private final String username;

    public UserDeletedEvent(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
