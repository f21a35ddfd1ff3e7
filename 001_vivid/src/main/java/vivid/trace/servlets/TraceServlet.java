/*
 * Serves the trace page. GET reads artifact types, issue fields and issue link types from
 * TraceComponents, serializes each to JSON and escapes it for JavaScript. It then renders these
 * into a Velocity template along with licensing, administrator and precondition-error data. POST
 * stores a submitted configuration string in the HTTP session and redirects back here; the next
 * GET injects it as the initial configuration and removes it from the session. Without a session
 * configuration, a numeric "trace" parameter loads a stored configuration for the user and records
 * it as recently used, while an unknown ID adds an error message instead.
 */
package vivid.trace.servlets;

import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

import vivid.lib.Primitives;
import vivid.lib.jira.Jira;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.TraceConfigurationMRU;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.license.AddOnLicensing;

public class TraceServlet extends PageServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Read only by doGet, where it must hold an integer trace ID;
     * TRACE_CONFIGURATION_REQUEST_PARAMETER is read only by doPost.
     */
    private static final String TRACE_CONFIGURATION_ID_REQUEST_PARAMETER = "trace";
    private static final String TRACE_CONFIGURATION_REQUEST_PARAMETER = "traceConfiguration";
    private static final String VIEW_TEMPLATE_FILENAME = "/trace/trace.vm";
    
    /**
     * Also the redirect target of doPost, so a POST always lands back on this servlet's GET.
     */
    public static final String SERVLET_URI_FRAGMENT = "/secure/trace/";

    private final AddOnLicensing addOnLicensing;
    private final AddOnPreconditions addOnPreconditions;
    /**
     * Marked transient so these fields are skipped if the servlet instance is serialized; they
     * would then be null after deserialization.
     */
    private final transient Factory f;
    private final transient TraceConfigurations traceConfigurations;
    private final transient TraceComponents traceComponents;
    private final TraceConfigurationMRU traceConfigurationMRU;
    
    public TraceServlet(AddOnLicensing addOnLicensing,
                        AddOnPreconditions addOnPreconditions,
                        Factory factory,
                        TraceConfigurations traceConfigurations,
                        TraceComponents traceComponents,
                        TraceConfigurationMRU traceConfigurationMRU)
    {
        super(factory);
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        this.f = factory;
        this.traceConfigurations = traceConfigurations;
        this.traceComponents = traceComponents;
        this.traceConfigurationMRU = traceConfigurationMRU;
    }

    /**
     * A missing parameter and an empty one are treated alike, so "trace=" behaves as if no trace
     * parameter were sent.
     */
    private static Option<String> getRequestParameter(final HttpServletRequest request,
                                                      final String parameterName)
    {
        final String param = request.getParameter(parameterName);
        return param != null && param.length() >= 1 ? Option.of(param) : Option.none();
    }

    private static Option<String> getSessionAttribute(final HttpServletRequest request,
                                                      final String attributeName)
    {
        // getSession() creates a session if none exists, and the cast assumes doPost is the only
        // writer of this attribute, always storing a String.
        final String attr = (String) request.getSession().getAttribute(attributeName);
        return attr != null && attr.length() >= 1 ? Option.of(attr) : Option.none();
    }

    private enum SessionVar {
        /**
         * Its name() is the session key shared by doPost, which writes it, and doGet, which reads
         * and then removes it.
         */
        VIVID_TRACE_TRACE_CONFIGURATION
    }

    private static Option<Integer> getTraceConfigurationIdRequestParameter(final HttpServletRequest request)
    {
        final Option<String> traceConfigurationIdOptional =
            getRequestParameter(request, TRACE_CONFIGURATION_ID_REQUEST_PARAMETER);
        // Absent or empty input short-circuits to none, so the integer conversion only sees
        // non-empty text.
        if (!traceConfigurationIdOptional.isDefined()) return Option.none();
        return Primitives.asInteger(traceConfigurationIdOptional.get());
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws javax.servlet.ServletException, java.io.IOException
    {
        final ApplicationUser user = f.jiraAuthenticationContext.getLoggedInUser(); /* (NULL for anonymous) */
        final boolean isAnonymousUser = user == null;
        final boolean hasVisibleProjects = Jira.hasVisibleProjects(f.permissionManager, user);
        
        // Anonymous users are still served the page when they can see at least one project; only
        // anonymous users with nothing visible are sent to log in.
        if (isAnonymousUser && !hasVisibleProjects) {
            Static.redirectToLogin(f.loginUriProvider, request, response);
            return;
        }
        
        // Set before getWriter is called at the end, so the writer uses UTF-8.
        response.setContentType("text/html;charset=utf-8");

        f.getRequiredResources().requireContext("vt.trace");

        final Map<String, Map<String, String>> artifactTypeMap =
            traceComponents.artifactTypeMap();
        // Each map becomes a JSON string and is then escaped with escapeJavaScript, so the
        // template can embed it inside a JavaScript string literal.
        final String artifactTypeMapJson =
            new org.codehaus.jackson.map.ObjectMapper().writeValueAsString(artifactTypeMap);

        final Map<String, String> issueFieldMap =
            traceComponents.issueFieldsMap(f.jiraAuthenticationContext.getLoggedInUser());
        final String issueFieldMapJson =
            new org.codehaus.jackson.map.ObjectMapper().writeValueAsString(issueFieldMap);

        final Map<Long, Map<String, String>> issueLinkTypeMap =
            traceComponents.issueLinkTypeMap();
        final String issueLinkTypeMapJson =
            new org.codehaus.jackson.map.ObjectMapper().writeValueAsString(issueLinkTypeMap);

        final boolean isUserAuthenticated =
            f.jiraAuthenticationContext.isLoggedInUser();
        
        // The vavr map is immutable: put and merge each return a new map, and merge keeps this
        // map's value on a key collision, so entries from velocityParams never override the ones
        // listed here. The later paramsSafe.put calls rely on toJavaMap producing a mutable
        // java.util.Map.
        final Map<String, Object> paramsSafe =
            HashMap.<String, Object>of(
                "artifactTypes",
                traceComponents.artifactTypes(Option.none()),
                "artifactTypeMap",
                StringEscapeUtils.escapeJavaScript(artifactTypeMapJson),
                "contextPath",
                f.getContextPath(),
                "defaultTraceConfiguration",
                TraceComponents.defaultTraceConfigurationJavaScriptEscaped(f),
                "i18n",
                f.i18nResolver,
                "issueFieldsJson",
                StringEscapeUtils.escapeJavaScript("[[{\"id\":\"issuetype\"},{\"id\":\"key\"}]]"),
                "issueFieldMap",
                StringEscapeUtils.escapeJavaScript(issueFieldMapJson),
                "issueLinkTypes",
                traceComponents.issueLinkTypes(Option.none()),
                "issueLinkTypeMap",
                StringEscapeUtils.escapeJavaScript(issueLinkTypeMapJson),
                "isUserAuthenticated",
                isUserAuthenticated
            )
            .put(
                "vt-is-jira-administrator",
                Jira.hasJiraAdministratorsPermission(f.globalPermissionManager, user)
            )
            .merge(
                HashMap.ofAll(
                    TraceComponents.licenseBannerVelocityParams(addOnLicensing, f)
                )
            )
            .put(
                "relationsSeedIssuesArg",
                ""
            )
            .merge(
                super.velocityParams(request)
            )
            .toJavaMap();

        // Only ERROR-type precondition violations are collected, formatted through the HTML
        // reporting adapter.
        final Map<String, String> errorMessages =
            addOnPreconditions
            .getViolationsOfTypes(
                f.newHtmlMessageReportingAdapter(),
                MessageType.ERROR
            )
            .asMap();
        
        // The "messages" key is set only when there is at least one error, so its absence means
        // there are no errors.
        if (!errorMessages.isEmpty()) paramsSafe.put("messages", errorMessages);

        final Option<Integer> traceConfigurationIdOptional =
            getTraceConfigurationIdRequestParameter(request);
        final Option<String> traceConfigurationOptional =
            getSessionAttribute(request, SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name());

        /* A trace configuration posted to this servlet takes precedence over a trace ID
         * and is consumed from the session after one use.
         */
        
        if (traceConfigurationOptional.isDefined()) {
            final String traceConfiguration = traceConfigurationOptional.get();
            // The raw session string is wrapped as the value of a "configuration" member, then
            // escaped as a whole for JavaScript embedding.
            paramsSafe.put(
                "initialTraceConfiguration",
                StringEscapeUtils.escapeJavaScript("{\"configuration\": " + traceConfiguration + "}")
            );
            // Removed after one use, so reloading the page falls back to the trace ID or the
            // default configuration.
            request.getSession().removeAttribute(
                SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name()
            );
        } else if (traceConfigurationIdOptional.isDefined()) {
            final Integer traceConfigurationId = traceConfigurationIdOptional.get();
            // The lookup is given the current user, so whether an ID resolves can depend on who is
            // asking.
            final Option<TraceConfigurationAO> traceConfigurationAoOptional =
                traceConfigurations.getTraceConfiguration(traceConfigurationId, user);
            if (traceConfigurationAoOptional.isDefined()) {
                final Map<String, Object> map =
                    traceConfigurations.getAsMap(
                        user, traceConfigurationAoOptional.get(), Collections.emptyList()
                    );
                final String traceConfigurationJson =
                    new org.codehaus.jackson.map.ObjectMapper().writeValueAsString(map);
                paramsSafe.put(
                    "initialTraceConfiguration",
                    StringEscapeUtils.escapeJavaScript(traceConfigurationJson)
                );
                // Only a successfully loaded configuration is recorded in the most-recently-used
                // list for this user.
                traceConfigurationMRU.updateOrInsert(traceConfigurationId, user);
            } else {
                final Message message =
                    VTE20UnknownObject.message(
                        Option.of(f.i18nResolver),
                        "vivid.trace.words.trace-id",
                        traceConfigurationIdOptional.get().toString()
                    );
                // Replaces any "messages" entry from earlier with a new map that holds the
                // precondition errors plus the unknown-ID message keyed by its code. If there were
                // no precondition errors, the map has just that one entry.
                paramsSafe.put(
                    "messages",
                    HashMap.ofAll(errorMessages).put(
                        message.getCodeOption().get(),
                        StringEscapeUtils.escapeJavaScript(message.getMessage())
                    ).toJavaMap()
                );
            }
        }

        final VelocityTemplatingEngine.RenderRequest renderRequest =
            f.velocityTemplatingEngine
                .render(TemplateSources.file(VIEW_TEMPLATE_FILENAME))
                .applying(paramsSafe);

        // The whole page is rendered into a string before anything is written to the response.
        final String responseHtml = renderRequest.asHtml();
        response.getWriter().print(responseHtml);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws javax.servlet.ServletException, java.io.IOException
    {
        // The posted configuration is stored unchanged, and an absent or empty value simply skips
        // storing. Either way the client is redirected, so a page reload repeats the GET rather
        // than the POST.
        final Option<String> traceConfigurationOptional =
            getRequestParameter(request, TRACE_CONFIGURATION_REQUEST_PARAMETER);
        if (traceConfigurationOptional.isDefined()) {
            request.getSession().setAttribute(
                SessionVar.VIVID_TRACE_TRACE_CONFIGURATION.name(),
                traceConfigurationOptional.get()
            );
        }
        response.sendRedirect(f.getContextPath() + SERVLET_URI_FRAGMENT);
    }
    
}
