/*
 * Renders a project's configuration page, taking the project key from the first segment of the
 * request's path info. For an existing project, users without project-administration permission
 * are redirected to login. An unknown key does not redirect; the page is rendered with a VTE20
 * error message. In both rendered cases the template receives the localization helper, the key and
 * the add-on logo URL.
 */
package vivid.trace.servlets;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vivid.jiracompatibility.VJCLibrary;
import vivid.trace.components.Factory;
import vivid.trace.messages.VTE20UnknownObject;

@Scanned 
public class ProjectConfigurationServlet extends HttpServlet 
{
  private static final long serialVersionUID = 1L;

  private static final String VIEW_TEMPLATE_FILENAME = "/project-config/project-configuration.vm";

  private final Factory factory;

  public ProjectConfigurationServlet(Factory factory)
  {
    this.factory = factory;
  }

  @Override protected void doGet(HttpServletRequest request, HttpServletResponse response) 
  throws ServletException, IOException
  {
    final Map<String, Object> velocityParams = new HashMap<String, Object>();

    // With path info "/ABC/extra" the key is "ABC"; it is looked up by exact key.
    final String projectKey = getProjectKey(request);
    final Project project = this.factory.projectManager.getProjectObjByKey(projectKey);

    // An unknown project skips the permission check, and rendering continues with the error
    // message alongside the normal parameters.
    if (project == null)
    {
      velocityParams.put(
      "errorMessage", 
      VTE20UnknownObject.message(
      this.factory.getI18nHelper(), 
      "vivid.trace.words.project-key", 
      projectKey
      )
      );
    } 
    else if (!VJCLibrary.hasPermission(
                this.factory.permissionManager, 
                ProjectPermissions.ADMINISTER_PROJECTS, 
                project, 
                VJCLibrary.getUser(this.factory.jiraAuthenticationContext)))
    {
      Static.redirectToLogin(this.factory.loginUriProvider, request, response);

      // Stops here so nothing is rendered after the redirect.
      return;
    }

    velocityParams.put("i18n", factory.getI18nHelper());
    velocityParams.put("projectKey", projectKey);
    velocityParams.put(
    "addOnLogoUrl", 
    factory.getStaticPluginResourceUrl(
    "vivid.trace:issue-relation-graph-web-resources", 
    "images/add-on-logo-144x144.png"
    )
    );
    
    // The page's web resources are required before the template is rendered into the response.
    this.factory.requireOwnWebResource("project-configuration-web-resources"); 
    Static.renderVelocityTemplateToServletResponse(response, velocityParams, VIEW_TEMPLATE_FILENAME, this.factory);
  }
  
  /**
   * Returns the first name element of the path info, for example "ABC" for "/ABC" or "/ABC/x".
   */
  private String getProjectKey(HttpServletRequest request)
  {
    return 
    Paths.get(request.getPathInfo()).getName(0).toString();
  }
}
