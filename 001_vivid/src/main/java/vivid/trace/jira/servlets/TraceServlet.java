/*
 * Renders the main trace page and accepts a posted trace configuration for it. doGet sends
 * anonymous users with no visible projects to login. Otherwise it gathers artifact and issue-link
 * type data as escaped JSON, user and licence flags, precondition errors and an optional initial
 * trace configuration into Velocity parameters, then renders the trace template. doPost and doGet
 * share one session attribute. A POST stores the configuration text there and redirects to the
 * page. The following GET uses that text once and removes it, and it takes priority over a "trace"
 * id query parameter. An id that loads also updates the most-recently-used list.
 */
package vivid.trace.jira.servlets;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import lombok.val;

import org.apache.commons.text.StringEscapeUtils;

import vivid.lib.I18n;
import vivid.lib.Primitives;
import vivid.lib.atlassian.Servlets;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.TraceConfigurationMRU;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.jira.lib.Jira;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.onboarding.BundledTraceConfigurations;

public class TraceServlet extends PageServlet {
    private static final long serialVersionUID = 1L;

    private static final String TRACE_CONFIGURATION_ID_REQUEST_PARAMETER = "trace";
    private static final String TRACE_CONFIGURATION_REQUEST_PARAMETER = "traceConfiguration";

    private static final String VIEW_TEMPLATE_FILENAME = "/trace/trace.vm";

    public static final String SERVLET_URI_FRAGMENT = "/secure/trace/";

    private final AddOnLicensing addOnLicensing;
    private final AddOnPreconditions addOnPreconditions;
    private final BundledTraceConfigurations bundledTraceConfigurations;
    private final transient TraceConfigurations traceConfigurations;
    private final transient TraceComponents traceComponents;
    private final TraceConfigurationMRU traceConfigurationMRU;

    public TraceServlet(
            AddOnLicensing addOnLicensing,
            AddOnPreconditions addOnPreconditions,
            BundledTraceConfigurations bundledTraceConfigurations,
            Factory factory,
            TraceConfigurations traceConfigurations,
            TraceComponents traceComponents,
            TraceConfigurationMRU traceConfigurationMRU
    ) {
        super(factory);
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        this.bundledTraceConfigurations = bundledTraceConfigurations;
        this.traceConfigurations = traceConfigurations;
        this.traceComponents = traceComponents;
        this.traceConfigurationMRU = traceConfigurationMRU;
    }


    /**
     * Treats a missing parameter and an empty one alike, returning none for both null and "".
     */
    private static Option<String> getRequestParameter(HttpServletRequest request, String parameterName) {
        val param = request.getParameter(parameterName);
        return param == null || param.length() < 1 ? Option.none() : Option.of(param);
    }

    private static Option<String> getSessionAttribute(HttpServletRequest request, String attributeName) {
        String attr = (String) request.getSession().getAttribute(attributeName);
        return attr == null || attr.length() < 1 ? Option.none() : Option.of(attr);
    }

    /**
     * The enum constant's name is the session attribute key shared by doPost and doGet.
     */
    private enum SessionVar {
        VIVID_TRACE_TRACE_CONFIGURATION,
    }

    /**
     * Returns none when the "trace" parameter is absent. Otherwise the result is whatever
     * Primitives.asInteger makes of the text.
     */
    private static Option<Integer> getTraceConfigurationIdRequestParameter(HttpServletRequest request) {
        Option<String> traceConfigurationIdOptional = getRequestParameter(request, TRACE_CONFIGURATION_ID_REQUEST_PARAMETER);
        if (!traceConfigurationIdOptional.isDefined())
            return Option.none();
        return Primitives.asInteger(traceConfigurationIdOptional.get());
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser();
        val isAnonymousUser = user == null;
        boolean hasVisibleProjects = Jira.hasVisibleProjects(f.permissionManager, user);
        // Anonymous users may still view the page when some project is visible to them. Only the
        // case with no visible projects sends them to login.
        if (isAnonymousUser && !hasVisibleProjects) {
            Servlets.redirectToLogin(f.loginUriProvider, request, response);
            return;
        }

        bundledTraceConfigurations.favoriteBundledTraceConfigurations(user);

        // Content type and encoding
        response.setContentType("text/html;charset=utf-8");

        f.getRequiredResources().requireContext("vt.trace");

        // Obtain and bind data.
        Map<String, Map<String, String>> artifactTypeMap = traceComponents.artifactTypeMap();
        val artifactTypeMapJson = Jackson.writeValueAsString(artifactTypeMap);
        Map<Long, Map<String, String>> issueLinkTypeMap = traceComponents.issueLinkTypeMap();
        String issueLinkTypeMapJson = Jackson.writeValueAsString(issueLinkTypeMap);

        boolean isUserAuthenticated = f.jiraAuthenticationContext.isLoggedInUser();
        boolean isUserJiraAdmin = f.globalPermissionManager.hasPermission(GlobalPermissionKey.ADMINISTER, f.jiraAuthenticationContext.getLoggedInUser());

        // vavr merge keeps this map's value on a key collision. So keys set here and by the put
        // calls win over the licence banner parameters and over super.velocityParams, which are
        // merged last. The value of "itemCardLayout" is a fixed five-field layout, each field
        // given :x :y :w :h grid cells.
        val params = HashMap.<String, Object>of(
                "artifactTypes", traceComponents.artifactTypes(Option.none()),
                "artifactTypeMap", StringEscapeUtils.escapeEcmaScript(artifactTypeMapJson),
                "contextPath", f.getContextPath(),
                "defaultTraceConfiguration", TraceComponents.defaultTraceConfigurationJavaScriptEscaped(),
                "i18n", I18n.i18nGetTextMethod(f.i18nResolverAdapterOption),
                "itemCardLayout", StringEscapeUtils.escapeEcmaScript("[{:id \":jira.issue-field.system/issue-type\" :x 0 :y 0 :w 1 :h 1}" +
                        "{:id \":jira.issue-field.system/key\" :x 1 :y 0 :w 4 :h 1}" +
                        "{:id \":jira.issue-field.system/assignee\" :x 5 :y 0 :w 5 :h 1}" +
                        "{:id \":jira.issue-field.system/priority\" :x 0 :y 1 :w 1 :h 1}" +
                        "{:id \":jira.issue-field.system/summary\" :x 1 :y 1 :w 9 :h 2}]"),
                "issueLinkTypes", traceComponents.issueLinkTypes(Option.none()),
                "issueLinkTypeMap", StringEscapeUtils.escapeEcmaScript(issueLinkTypeMapJson),
                "isUserAuthenticated", isUserAuthenticated
        ).put(
                "isUserJiraAdmin", isUserJiraAdmin
        ).put(
                "blankTraceConfiguration", TraceComponents.defaultTraceConfigurationJavaScriptEscaped()
        ).put(
                "vt-is-jira-administrator", Jira.hasJiraAdministratorsPermission(f.globalPermissionManager, user)
        ).merge(
                HashMap.ofAll(TraceComponents.licenseBannerVelocityParams(addOnLicensing, f))
        ).put(
                "relationsSeedIssuesArg", ""
        ).merge(
                super.velocityParams(request)
        ).toJavaMap();

        /* Report errors */
        Map<String, String> errorMessages = addOnPreconditions.getViolationsOfTypes(f.newHtmlMessageReportingAdapter(), MessageType.ERROR).asMap();
        // The "messages" key is set only when there are errors. An unknown trace id further down
        // adds its message to them.
        if (!errorMessages.isEmpty())
            params.put("messages", errorMessages);

        // Check if trace configuration exists, and add its encoded representation to the template parameters.
        Option<Integer> traceConfigurationIdOptional = getTraceConfigurationIdRequestParameter(request);
        // The session value set by doPost is checked first. When present, any "trace" id parameter
        // is ignored for this request.
        Option<String> traceConfigurationOptional = getSessionAttribute(request, SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name());
        if (traceConfigurationOptional.isDefined()) {
            val traceConfiguration = traceConfigurationOptional.get();
            // The stored text is wrapped as the "configuration" member of a JSON object. This
            // differs from the id branch, which serializes the full map from getAsMap.
            params.put("initialTraceConfiguration", StringEscapeUtils.escapeEcmaScript("{\"configuration\": " + traceConfiguration + "}"));
            // Removed right after use, so a reload or later visit without a new POST falls back to
            // the id parameter or to no initial configuration.
            request.getSession().removeAttribute(SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name());
        } else if (traceConfigurationIdOptional.isDefined()) {
            final Integer traceConfigurationId = traceConfigurationIdOptional.get();
            final Option<TraceConfigurationAO> traceConfigurationAoOptional = traceConfigurations.getTraceConfiguration(traceConfigurationId, user);
            if (traceConfigurationAoOptional.isDefined()) {
                final val traceConfiguration = traceConfigurations.getAsMap(user, traceConfigurationAoOptional.get(), Collections.emptyList());
                final val traceConfigurationJson = Jackson.writeValueAsString(traceConfiguration);
                params.put("initialTraceConfiguration", StringEscapeUtils.escapeEcmaScript(traceConfigurationJson));
                // The MRU entry is touched only when the id resolves to a configuration this user
                // can get.
                traceConfigurationMRU.updateOrInsert(traceConfigurationId, user);
            } else {
                Message message = VTE20UnknownObject.message(f.i18nResolverAdapterOption, "vivid.trace.phrase.trace-id", traceConfigurationIdOptional.get().toString());
                // This copies the existing error messages and adds the unknown-id message under
                // its code. That way "messages" is set even when no precondition errors exist.
                params.put("messages", HashMap.ofAll(errorMessages).put(message.getCodeOption().get(), StringEscapeUtils.escapeEcmaScript(message.getMessage())).toJavaMap());
            }
        }

        VelocityTemplatingEngine.RenderRequest renderRequest = f.velocityTemplatingEngine
                .render(TemplateSources.file(VIEW_TEMPLATE_FILENAME))
                .applying(params);
        String responseHtml = renderRequest.asHtml();
        response.getWriter().print(responseHtml);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Empty or missing "traceConfiguration" leaves the session untouched. The redirect then
        // happens either way, and the following GET renders the page.
        val traceConfigurationOptional = getRequestParameter(request, TRACE_CONFIGURATION_REQUEST_PARAMETER);
        if (traceConfigurationOptional.isDefined())
            request.getSession().setAttribute(SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name(), traceConfigurationOptional.get());
        response.sendRedirect(f.getContextPath() + SERVLET_URI_FRAGMENT);
    }
}
