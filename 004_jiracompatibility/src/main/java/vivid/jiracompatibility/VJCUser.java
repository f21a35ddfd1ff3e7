/*
 * Wraps an optional Jira ApplicationUser so that a possibly missing user travels as one type. Both
 * constructors store it in a Guava Optional, which is absent when the resulting user is null. The
 * profile getters then return null instead of throwing, and getUser returns the ApplicationUser or
 * null.
 */
package vivid.jiracompatibility;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.google.common.base.Optional;

/**
 * This class is a wrapper around the ApplicationUser interface in Jira.
 */
@Scanned
public class VJCUser {
    
    private final Optional<ApplicationUser> user;
    
    public VJCUser(final User user) {
        this.user = Optional.fromNullable(ApplicationUsers.from(user));
    }
    
    public  VJCUser(final ApplicationUser user) {
        this.user = Optional.fromNullable(user);
    }

    public String getDisplayName() {
        return user.isPresent() ? user.get().getDisplayName() : null;
    }

    public String getEmailAddress() {
        return user.isPresent() ? user.get().getEmailAddress() : null;
    }

    public String getName() {
        return user.isPresent() ? user.get().getName() : null;
    }

    public ApplicationUser getUser() {
        return user.orNull();
    }

    /**
     * Unlike the other accessors, this throws IllegalStateException when no user is held, so call
     * hasUser first.
     */
    public User getIdiomaticUser() {
        return user.get().getDirectoryUser();
    }

    public boolean hasUser() {
        return user.isPresent();
    }
}
