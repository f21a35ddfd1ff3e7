/*
 * Renders a standalone trace page for one stored trace configuration, chosen by the first
 * path-info element. doGet validates that element as an integer and loads the configuration. Each
 * failure step writes its own response and returns early. On success doGet stores the loaded
 * object as a request attribute, requires the "vt.trace" web resources and calls the superclass
 * doGet. velocityParams builds the template parameters from superclass values, licence banner
 * values and precondition errors. When the request attribute holds a configuration, it also adds
 * that configuration's id, name and escaped JSON.
 */
package vivid.trace.jira.servlets;

import io.vavr.collection.HashMap;
import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import lombok.val;

import org.apache.commons.text.StringEscapeUtils;

import vivid.lib.I18n;
import vivid.lib.Primitives;
import vivid.lib.atlassian.ServletResponseAdapter;
import vivid.lib.atlassian.Servlets;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.rest.TraceConfigurationResource;

/**
 * This implements a servlet used to render a standalone trace without access to any of the configuration screen.
 */
public class TraceStandaloneHtmlPageServlet extends PageServlet {
    private static final String VT_TRACE_WEB_RESOURCE_CONTEXT = "vt.trace";

    private final AddOnLicensing addOnLicensing;
    private final TraceConfigurations traceConfigurations;
    private final AddOnPreconditions addOnPreconditions;

    /**
     * Request-scoped handoff key. doGet writes the loaded configuration under it and
     * velocityParams reads it back.
     */
    private static final String TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY = "vivid.trace.trace-configuration-ao";

    public TraceStandaloneHtmlPageServlet(
        AddOnLicensing addOnLicensing,
        AddOnPreconditions addOnPreconditions,
        Factory factory,
        TraceConfigurations traceConfigurations
    ) {
        super(factory);
        this.addOnLicensing = addOnLicensing;
        this.addOnPreconditions = addOnPreconditions;
        this.traceConfigurations = traceConfigurations;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A path with no first element gets a VTE20 message naming "(EMPTY TRACE ID)" and nothing
        // more.
        val traceIdRaw = Servlets.firstPathInfoElement(request);
        if (traceIdRaw.isEmpty()) {
            Servlets.renderMessagesToServletResponse(response, MessageSet.of(VTE20UnknownObject.message(
                    f.i18nResolverAdapterOption, 
                    "vivid.trace.phrase.trace-id", 
                    "(EMPTY TRACE ID)")));
            return;
        }
        final Either<Message, Integer> traceIdOrMessage = Primitives.asIntegerOrMessage(
            I18n.getText(f.i18nResolverAdapterOption, "vivid.trace.phrase.trace-id"),
            traceIdRaw.get(), 
            f.i18nResolverAdapterOption
        );
        // A Left here means the parse failure has been turned into a response through the adapter.
        // doGet just stops.
        final Either<Void, Integer> traceIdOrResponse = Primitives.asTOrResponse(new ServletResponseAdapter(response), traceIdOrMessage);
        if (traceIdOrResponse.isLeft())
            return;
        // The raw path text is passed here, not the parsed integer, so the lookup does its own id
        // handling. A Left again means the response was already produced.
        Either<Void, TraceConfigurationAO> traceConfigurationAOOrVTE20Response = TraceConfigurationResource.produceTraceConfigurationAOOrVTE20(new ServletResponseAdapter(response), traceIdRaw.get(), traceConfigurations, f);
        if (traceConfigurationAOOrVTE20Response.isLeft())
            return;
        TraceConfigurationAO traceConfigurationAO = traceConfigurationAOOrVTE20Response.get();
        // The object is held in the request scope, so it lives only for this request and its
        // dispatches.
        request.setAttribute(TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY, traceConfigurationAO);

        f.getRequiredResources().requireContext(VT_TRACE_WEB_RESOURCE_CONTEXT);

        super.doGet(request, response);
    }

    @Override
    protected HashMap<String, Object> velocityParams(HttpServletRequest request) {
        final Map<String, String> errorMessages = addOnPreconditions.getViolationsOfTypes(f.newHtmlMessageReportingAdapter(), MessageType.ERROR).asMap();
        // Unlike the trace page, "messages" is always present here, possibly as an empty map.
        // Because merge keeps this map's values on collision, superclass keys beat licence banner
        // keys.
        final HashMap<String, Object> superVelocityParams = super.velocityParams(request).merge(
                HashMap.ofAll(TraceComponents.licenseBannerVelocityParams(addOnLicensing, f))
        ).put(
                "messages", errorMessages
        );
        final Object traceConfigurationAOObject = request.getAttribute(TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY);
        // Without a loaded configuration, for example when doGet was not the caller, only the
        // common parameters are returned.
        if (!(traceConfigurationAOObject instanceof TraceConfigurationAO)) {
            return superVelocityParams;
        }
        final TraceConfigurationAO traceConfigurationAO = (TraceConfigurationAO)traceConfigurationAOObject;
        final HashMap<String, Object> myParams = HashMap.<String, Object>of(
                "contextPath", f.getContextPath(),
                "defaultTraceConfiguration", TraceComponents.defaultTraceConfigurationJavaScriptEscaped(),
                "traceConfiguration", StringEscapeUtils.escapeEcmaScript(traceConfigurationAO.getConfiguration()),
                "traceId", traceConfigurationAO.getID(),
                "traceName", traceConfigurationAO.getName()
        );
        // Keys from the superclass, licence and messages map take precedence over these on
        // collision, since merge keeps the receiver's values.
        return superVelocityParams.merge(myParams);
    }
}
