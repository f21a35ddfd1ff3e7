/*
 * Common shape of the principal kinds an access entry can name: each reports its type key, a
 * display name for an id, and whether an id matches the user in a given Context.
 */
package vivid.trace.accesscontrols;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.control.Option;

import vivid.trace.components.Factory;

interface ACPrincipal {
    Option<String> nameFor(final String id, Option<Factory> factoryOption);
    boolean isEqual(final String id, Context context);
    String getKey();

    /**
     * Bundles the project, user and Factory that isEqual implementations consult.
     */
    class Context {
        final Project project;
        final ApplicationUser user;
        final Factory f;

        Context (Project project, ApplicationUser user, Factory f) {
            this.project = project;
            this.user = user;
            this.f = f;
        }
    }
}
