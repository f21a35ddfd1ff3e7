/*
 * Serves project-scoped pages, where the project ID, key or name is the first element of the
 * request path. When the access level is PROJECT_ADMINISTRATOR, the user must be able to see the
 * project and must have ADMINISTER_PROJECTS on it; other access levels are left to the parent
 * class. The template values gain the project's ID, key and name when the project can be resolved.
 */
package vivid.trace.jira.servlets;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;

import io.vavr.collection.HashMap;
import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import vivid.lib.atlassian.Servlets;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.trace.components.Factory;
import vivid.trace.jira.lib.Jira;

public class ProjectConfigurationPageServlet extends PageServlet {
  public ProjectConfigurationPageServlet(final Factory factory) {
    super(factory);
  }

  /**
   * Renders an unknown-project message, with a placeholder text in place of the key when the path
   * gives no project.
   */
  private void reportVTE20UnknownProject(
      final HttpServletResponse response,
      final Option<String> projectKey, Factory f) throws IOException {

    Servlets.renderMessagesToServletResponse(
          response,
          MessageSet.of(VTE20UnknownObject.message(f.i18nResolverAdapterOption,
              "vivid.phrase.project-key",
              projectKey.getOrElse("(EMPTY PROJECT KEY)"))
        ));
  }

  @Override
  boolean enforceAccessPermission(
      final HttpServletRequest request, final HttpServletResponse response) throws IOException {

    // Only PROJECT_ADMINISTRATOR is handled here, and all other levels, including none, go to the
    // parent check.
    if (accessPermission.contains(AccessPermission.PROJECT_ADMINISTRATOR)) {
      final Option<String> projectRaw = Servlets.firstPathInfoElement(request);

      if (projectRaw.isEmpty()) {
        reportVTE20UnknownProject(response, projectRaw, f);
        return false;
      }

      // Option.of turns a null logged-in user into none, in which case getProject skips its browse
      // check.
      Either<MessageSet, Project> project = Jira.getProject(f, projectRaw.get(), Option.of(f.jiraAuthenticationContext.getLoggedInUser()));

      // A missing or hidden project renders the messages instead of redirecting to login.
      if (project.isLeft()) {
        Servlets.renderMessagesToServletResponse(response, project.getLeft());
        return false;
      }

      if (!f.permissionManager.hasPermission(
              ProjectPermissions.ADMINISTER_PROJECTS,
              project.get(),
              f.jiraAuthenticationContext.getLoggedInUser())) {

        // The user can see the project but cannot administer it, so they are sent to login as in
        // the parent class.
        Servlets.redirectToLogin(f.loginUriProvider, request, response);
        return false;
      }

      return true;
    }

    return super.enforceAccessPermission(request, response);
  }

  @Override
  protected HashMap<String, Object> velocityParams(final HttpServletRequest request) {
    HashMap<String, Object> params = super.velocityParams(request);

    final Option<String> projectRaw = Servlets.firstPathInfoElement(request);

    // The project is resolved again here, separately from the access check, and if it cannot be
    // resolved the base values are returned without any project keys.
    if (projectRaw.isDefined()) {
      Either<MessageSet, Project> project = Jira.getProject(f, projectRaw.get(), Option.of(f.jiraAuthenticationContext.getLoggedInUser()));
      if (project.isRight()) {
        return params
                .put("vt-project-id", project.get().getId())
                .put("vt-project-key", project.get().getKey())
                .put("vt-project-name", project.get().getName());
      }
    }
    return params;
  }
}
