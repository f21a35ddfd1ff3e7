/*
 * Renders the add-on's administration page for JIRA administrators; anyone else is redirected to
 * login before any output is written. The page shows precondition violations when there are errors
 * or warnings, the "sccs" entry of the "meta" resource bundle, the installed plugin version and
 * the formatted release date. These values go into an immutable parameter map, which is applied to
 * a Velocity template rendered as HTML.
 */
package vivid.trace.servlets;

import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vivid.jiracompatibility.VJCLibrary;
import vivid.trace.ProductIdentity;
import vivid.trace.components.Factory;
import vivid.trace.messages.MessageType;

/**
 * A servlet for configuring this add-on on this JIRA instance.
 */
@Scanned
public class AddOnConfigurationServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  private static final String VIEW_TEMPLATE_FILENAME = "/addon-admin/configure-addon.vm";

  /**
   * Shown instead of the "sccs" entry when the "meta" bundle or that entry cannot be read.
   */
  private static final String UNAVAILABLE_META_SCCS = "(UNAVAILABLE)";

  private final transient Factory factory;
  private final transient PluginAccessor pluginAccessor;

  public AddOnConfigurationServlet(Factory factory, @ComponentImport PluginAccessor pluginAccessor)
  {
    this.factory = factory;
    this.pluginAccessor = pluginAccessor;
  }

  @Override protected void doGet(HttpServletRequest request, HttpServletResponse response)
  throws ServletException, IOException
  {
    // The permission check runs before the content type is set or any output is written, and the
    // return after the redirect stops rendering.
    if (!(vivid.trace.Static.hasJiraAdministratorsPermission(this.factory.globalPermissionManager, VJCLibrary.getUser(this.factory.jiraAuthenticationContext))))
    {
      Static.redirectToLogin(this.factory.loginUriProvider, request, response);

      return;
    }

    response.setContentType("text/html;charset=utf-8");

    // Requests the page's own web resources before the template is rendered.
    this.factory.requireOwnWebResource("addon-admin-web-resources");

    final Map<String, Object> velocityParams = 
    ImmutableMap.<String, Object>builder()
    .put(
    "addOnPreconditionViolationsHtml", 
    this.factory.addOnPreconditions.hasViolationsOfTypes(MessageType.ERROR, MessageType.WARNING) ?
    this.factory.addOnPreconditions.violationsHtml() :
    ""
    )
    .put("i18n", this.factory.getI18nHelper())
    .put("metaSCCS", metaSCCS())
    .put("metaVersion", metaVersion())
    .put("releaseDate", releaseDate())
    .build()
    ;

    final VelocityTemplatingEngine.RenderRequest renderRequest = 
    this.factory.velocityTemplatingEngine.render(
    TemplateSources.file(VIEW_TEMPLATE_FILENAME)
    )
    .applying(velocityParams);

    // Rendered with asHtml and written straight to the response writer.
    final String responseHtml = renderRequest.asHtml();

    response.getWriter().print(responseHtml);
  }

  private String metaSCCS()
  {
    try
    {
      return ResourceBundle.getBundle("meta").getString("sccs");
    }
    /*
    Either exception means the "meta" bundle or its entry is unavailable.
    */
    catch (MissingResourceException | NullPointerException t)
    {
      return UNAVAILABLE_META_SCCS;
    }
  }

  /**
   * Reads the version from the installed plugin with key "vivid.trace" through the PluginAccessor.
   */
  private String metaVersion()
  {
    Plugin plugin = pluginAccessor.getPlugin("vivid.trace");
    PluginInformation pluginInformation = plugin.getPluginInformation();
    return pluginInformation.getVersion();
  }
  
  /**
   * Formats ProductIdentity.RELEASE_DATE with the logged-in user's date settings.
   */
  private String releaseDate()
  {
    return vivid.trace.Static.formatDateForLoggedInUser(ProductIdentity.RELEASE_DATE, this.factory.dateTimeFormatterFactory);
  }
}
