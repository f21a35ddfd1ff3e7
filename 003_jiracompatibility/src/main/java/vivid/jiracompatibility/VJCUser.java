/*
 * Wraps an ApplicationUser that may be null in an Optional, so that the accessors return null for
 * a missing user instead of throwing. Code that needs the bare user chooses between getUser(),
 * which tolerates absence, and getIdiomaticUser(), which does not.
 */
package vivid.jiracompatibility;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.google.common.base.Optional;

@Scanned
public class VJCUser {

    private final Optional<ApplicationUser> user;

    public VJCUser(ApplicationUser user) {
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

    public ApplicationUser getIdiomaticUser() {
        // Throws IllegalStateException when no user is present, so check hasUser() first.
        return user.get();
    }

    public boolean hasUser() {
        return user.isPresent();
    }
}
