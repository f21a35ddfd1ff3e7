/*
 * Renders one stored trace configuration as a standalone page, with the trace ID taken from the
 * first path-info element. doGet rejects the request in stages: a missing ID, then a non-integer
 * ID, then an unknown trace. Each rejection writes its response and returns. On success the loaded
 * configuration is stored as a request attribute before the base class's doGet runs.
 * velocityParams reads that attribute back to add the trace's ID, name and escaped configuration
 * to the base and license-banner parameters.
 */
package vivid.trace.servlets;

import io.vavr.collection.HashMap;
import io.vavr.control.Either;
import io.vavr.control.Option;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

import vivid.lib.Primitives;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE20UnknownObject;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.datatypes.TraceConfigurations;
import vivid.trace.license.AddOnLicensing;
import vivid.trace.rest.TraceConfigurationResource;

public class TraceStandaloneHtmlPageServlet extends PageServlet {
    private static final String VT_TRACE_WEB_RESOURCE_CONTEXT = "vt.trace";
    private final AddOnLicensing addOnLicensing;
    private final TraceConfigurations traceConfigurations;
    /**
     * Request-scoped key that hands the loaded configuration from doGet to velocityParams within
     * the same request.
     */
    private static final String TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY =
        "vivid.trace.trace-configuration-ao";
    
    public TraceStandaloneHtmlPageServlet(AddOnLicensing addOnLicensing,
                                          Factory factory,
                                          TraceConfigurations traceConfigurations)
    {
        super(factory);
        this.addOnLicensing = addOnLicensing;
        this.traceConfigurations = traceConfigurations;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws javax.servlet.ServletException, java.io.IOException
    {
        final Option<String> traceIdRaw = Static.firstPathInfoElement(request);

        // A bare servlet path with nothing after it yields an "unknown object" message using a
        // fixed placeholder instead of an ID.
        if (traceIdRaw.isEmpty()) {
            Static.renderMessagesToServletResponse(
                response,
                MessageSet.of(
                    VTE20UnknownObject.message(
                        f.i18nResolverOption,
                        "vivid.trace.words.trace-id",
                        "(EMPTY TRACE ID)"
                    )
                )
            );
            return;
        }

        // The localized "trace ID" label is passed along so a conversion failure can name the
        // field.
        Either<Message, Integer> traceIdOrMessage =
            Primitives.asIntegerOrMessage(
                f.i18nResolver.getText("vivid.trace.words.trace-id"), traceIdRaw.get(),
                f.i18nResolver
            );

        final Either<Void, Integer> traceIdOrResponse =
            Primitives.asTOrResponse(new ServletResponseAdapter(response), traceIdOrMessage);

        // Left holds no value: the failure was given to the response adapter, so this method has
        // nothing more to write.
        if (traceIdOrResponse.isLeft()) {
            return;
        }

        // The raw path string is passed again rather than the parsed integer; by this point it has
        // already been checked to be an integer.
        final Either<Void, TraceConfigurationAO> traceConfigurationAOOrVTE20Response =
            TraceConfigurationResource.produceTraceConfigurationAOOrVTE20(
                new ServletResponseAdapter(response), traceIdRaw.get(), traceConfigurations, f
            );

        if (traceConfigurationAOOrVTE20Response.isLeft()) return;

        TraceConfigurationAO traceConfigurationAO = traceConfigurationAOOrVTE20Response.get();

        request.setAttribute(TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY, traceConfigurationAO);

        f.getRequiredResources().requireContext(VT_TRACE_WEB_RESOURCE_CONTEXT);

        // The attribute and the web-resource context must be set before this call, because page
        // rendering happens inside the base class.
        super.doGet(request, response);
        
    }

    @Override
    protected HashMap<String, Object> velocityParams(final HttpServletRequest request)
    {
        final HashMap<String, Object> superVelocityParams = super.velocityParams(request);
        
        // License-banner entries are merged into the base parameters, and on a key collision the
        // base class's values win.
        final HashMap<String, Object> theVelocityParams =
            superVelocityParams.merge(
                HashMap.ofAll(
                    TraceComponents
                        .licenseBannerVelocityParams(addOnLicensing, f)
                )
            );

        final Object traceConfigurationAOObject =
            request.getAttribute(TRACE_CONFIGURATION_AO_SERVLET_ATTRIBUTE_KEY);

        // instanceof is also false for null, so requests without a loaded configuration get only
        // the base and banner parameters.
        if (!(traceConfigurationAOObject instanceof TraceConfigurationAO)) {
            return theVelocityParams;
        }
        final TraceConfigurationAO traceConfigurationAO =
            (TraceConfigurationAO) traceConfigurationAOObject;

        final HashMap<String, Object> myParams =
            HashMap.of(
                "contextPath", f.getContextPath(),
                "defaultTraceConfiguration",
                TraceComponents.defaultTraceConfigurationJavaScriptEscaped(f),
                "traceConfiguration",
                StringEscapeUtils.escapeJavaScript(
                    traceConfigurationAO.getConfiguration()
                ),
                "traceId", traceConfigurationAO.getID(),
                "traceName", traceConfigurationAO.getName()
            );

        // vavr's merge keeps the existing entry on a collision, so a base or banner key with the
        // same name would hide the value set here.
        return theVelocityParams.merge(myParams);
    }
}
