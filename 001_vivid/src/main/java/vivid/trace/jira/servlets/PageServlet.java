/*
 * Serves a page by rendering a Velocity template whose path, and an optional access level, come
 * from servlet init parameters. init must run before doGet, because it reads both parameters into
 * fields that doGet then uses. doGet checks that a template path is set, enforces the access
 * level, requires the core web resources and renders the template with the values from
 * velocityParams. Subclasses can override enforceAccessPermission and velocityParams to add checks
 * and template values. Configuration errors and IOExceptions are rendered as messages into the
 * response.
 */
package vivid.trace.jira.servlets;

import com.atlassian.jira.datetime.DateTimeFormatUtils;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple;
import io.vavr.collection.HashMap;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;
import java.util.stream.Collectors;

import vivid.lib.I18n;
import vivid.lib.atlassian.Servlets;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE19InternalError;
import vivid.trace.components.Factory;
import vivid.trace.jira.gen.VividTraceForJiraProductIdentity;
import vivid.trace.jira.lib.Jira;

public class PageServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;

  /**
   * Init parameter names read by init.
   */
  private static final String ACCESS_PERMISSION_PARAMETER_KEY = "access-permission";
  private static final String VELOCITY_TEMPLATE_PATH_PARAMETER_KEY = "velocity-template-path";

  /**
   * Required non-null by the constructor; marked transient so it is not part of the servlet's
   * serialized form.
   */
  protected final transient Factory f;

  /**
   * Maps the access-permission init parameter label to an access level.
   */
  enum AccessPermission {
    JIRA_SYSTEM_ADMINISTRATOR("jira-system-administrator"),
    JIRA_ADMINISTRATOR("jira-administrator"),
    PROJECT_ADMINISTRATOR("project-administrator");

    /**
     * Built once from values() and keyed by label; for example "jira-administrator" maps to
     * JIRA_ADMINISTRATOR. Lookups are exact string matches.
     */
    private static final HashMap<String, AccessPermission> NAME_MAP =
        HashMap.ofEntries(
            Stream.ofAll(Arrays.asList(AccessPermission.values())).map(v -> Tuple.of(v.label, v)));

    private final String label;

    AccessPermission(final String label) {
      this.label = label;
    }
  }

  /**
   * None when the init parameter is absent or its label matches no level, and in both cases no
   * access check is made.
   */
  protected Option<AccessPermission> accessPermission;

  /**
   * Kept so that configuration errors can report the servlet name and its init parameters.
   */
  private ServletConfig servletConfig;

  private Option<String> velocityTemplatePath;

  public PageServlet(final Factory factory) {
    this.f = Objects.requireNonNull(factory);
  }

  @Override
  public void init(final ServletConfig servletConfig) throws ServletException {
    super.init(servletConfig);

    this.servletConfig = servletConfig;
    // Option.of turns a missing init parameter into none, and doGet then reports a configuration
    // error.
    this.velocityTemplatePath = Option.of(servletConfig.getInitParameter(VELOCITY_TEMPLATE_PATH_PARAMETER_KEY));
    this.accessPermission = getAccessPermissionInitParam(servletConfig);
  }

  private static Option<AccessPermission> getAccessPermissionInitParam(
      final ServletConfig servletConfig) {
    final String accessPermissionStr =
        servletConfig.getInitParameter(ACCESS_PERMISSION_PARAMETER_KEY);

    if (accessPermissionStr == null) {
      return Option.none();
    }

    // An unrecognised label gives none, the same result as a missing parameter.
    return PageServlet.AccessPermission.NAME_MAP.get(accessPermissionStr);
  }

  boolean enforceAccessPermission(
      final HttpServletRequest request, final HttpServletResponse response) throws IOException {

    // With no configured level every request is allowed, and no web sudo is applied.
    if (accessPermission.isEmpty()) {
      return true;
    }

    // PROJECT_ADMINISTRATOR matches neither branch here, so in this class it leaves isPermitted
    // false and the user is sent to login.
    boolean isPermitted = false;

    if (accessPermission.get() == AccessPermission.JIRA_SYSTEM_ADMINISTRATOR) {
      isPermitted = Jira.hasJiraSystemAdministratorsPermission(
          f.globalPermissionManager, f.jiraAuthenticationContext.getLoggedInUser());
    } else if (accessPermission.get() == AccessPermission.JIRA_ADMINISTRATOR) {
      isPermitted = Jira.hasJiraAdministratorsPermission(
          f.globalPermissionManager, f.jiraAuthenticationContext.getLoggedInUser());
    }

    if (isPermitted) {
      // Permitted requests also go through web sudo before the page is rendered.
      Servlets.applyWebSudo(request, response, f.webSudoManager);

      return true;
    }

    // Returning false tells doGet to stop, because the redirect has already been sent on the
    // response.
    Servlets.redirectToLogin(f.loginUriProvider, request, response);
    return false;
  }

  @Override
  protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
      throws ServletException, IOException {
    try {
      // The configuration check comes before the permission check, so a missing template path is
      // reported to any caller, including one without permission.
      if (velocityTemplatePath.isEmpty()) {
        Servlets.renderMessagesToServletResponse(response, MessageSet.of(reportVTE19BadServletConfiguration(request)));
        return;
      }

      if (!enforceAccessPermission(request, response)) {
        return;
      }
      // Required before rendering so the page includes the core resources.
      f.requireOwnWebResource("core-web-resources");

      Static.renderVelocityTemplateToServletResponse(
          response,
          this.velocityParams(request).toJavaMap(),
          this.velocityTemplatePath.get(),
          f);

    } catch (final IOException e) {
      // Only IOException is turned into a message; other exceptions propagate to the container.
      Servlets.renderMessagesToServletResponse(response
          ,MessageSet.of(VTE19InternalError.message(f.i18nResolverAdapterOption, "Exception while processing request", e)));
    }
  }

  private Message reportVTE19BadServletConfiguration(final HttpServletRequest request) {
    // The new Exception supplies a stack trace from the point of the report, and the details
    // record the request and the servlet's configuration.
    return VTE19InternalError.builder(
          f.i18nResolverAdapterOption, "Servlet init-param velocity-template-path is not configured correctly.",
          new Exception())
        .addDetail("request-url", request.getRequestURL().toString())
        .addDetail("request-method", request.getMethod())
        .addDetail("request-query-string", request.getQueryString())
        .addDetail("servlet-name", servletConfig.getServletName())
        .addDetail("servlet-config-params", servletConfigParamsMapAsString())
        .build();
  }

  private String servletConfigParamsMapAsString() {

    // Guards against use before init has stored the configuration.
    if (servletConfig == null) {
      return "{}";
    }

    final Enumeration<String> initParameterNames = servletConfig.getInitParameterNames();

    // Renders every init parameter as key=value pairs inside braces, for example
    // "{velocity-template-path=page.vm, access-permission=jira-administrator}", in the order the
    // enumeration gives them.
    return Collections.list(initParameterNames).stream()
        .map(k -> k + "=" + servletConfig.getInitParameter(k))
        .collect(Collectors.joining(", ", "{", "}"));
  }

  /**
   * Base method that defines parameters used in all Velocity templates. These parameters do not
   * need to be set in the servlet as they all can be derived from the servlet container.
   */
  protected HashMap<String, Object> velocityParams(final HttpServletRequest request) {
    // The user is null for anonymous requests; the time zone then falls back to the default, and
    // no current user ID is added.
    final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();

    HashMap<String, Object> params =
        HashMap
          .<String, Object>of("i18n", I18n.i18nGetTextMethod(this.f.i18nResolverAdapterOption))
          .put("vt-date-time-format", DateTimeFormatUtils.getDateTimeFormat())
          .put("vt-product-identity-release-date", addOnReleaseDate())
          .put("vt-product-logo-url", productLogoUrl())
          .put(
              "vt-user-time-zone",
              Jira.timeZoneInfoForUser(user, this.f.timeZoneService).getTimeZoneId());

    // vt-current-user-id is added only for a logged-in user, so templates must handle its absence.
    return user != null ? params.put("vt-current-user-id", user.getKey()) : params;
  }

  /**
   * The release date is formatted as a date only, with the logged-in user's format.
   */
  private String addOnReleaseDate() {
    return Jira.formatDateForLoggedInUser(
        VividTraceForJiraProductIdentity.RELEASE_DATE, f.dateTimeFormatterFactory);
  }

  private String productLogoUrl() {
    return f.getStaticPluginResourceUrl(
        "vivid.trace:relation-graph-web-resources", "images/add-on-logo-144x144.png");
  }
}
