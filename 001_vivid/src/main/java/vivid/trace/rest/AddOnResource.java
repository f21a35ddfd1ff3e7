/*
 * Serves system-wide add-on settings as JSON: GET reads them, PUT applies a partial update, and
 * DELETE resets chosen settings to their defaults. Every handler first checks the XSRF token, and
 * PUT and DELETE then require a logged-in Jira system administrator through
 * permissionViolationResponse. All three build their reply through currentAddOnConfiguration. It
 * wraps this resource and any per-request messages in a MyContext and asks the PROVIDERS registry
 * to fill a map for the requested keys. PUT records each rejected value as a message instead of
 * failing the request, so its reply carries the configuration together with those messages.
 */
package vivid.trace.rest;

import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.collection.HashMap;
import io.vavr.control.Either;
import io.vavr.control.Option;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import vivid.lib.I18n;
import vivid.lib.Primitives;
import vivid.lib.compatibility.Jackson;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.MessageType;
import vivid.lib.messages.VTE26AuthenticationRequired;
import vivid.lib.messages.VTE27MalformedRequest;
import vivid.lib.messages.VTE28AccessDenied;
import vivid.lib.rest.Rest;
import vivid.trace.components.AddOnConfiguration;
import vivid.trace.components.AddOnPreconditions;
import vivid.trace.components.Factory;
import vivid.trace.components.Providers;

import static jakarta.ws.rs.core.MediaType.APPLICATION_JSON;
import static jakarta.ws.rs.core.MediaType.WILDCARD;
import static jakarta.ws.rs.core.Response.Status.FORBIDDEN;
import static jakarta.ws.rs.core.Response.Status.OK;
import static jakarta.ws.rs.core.Response.Status.UNAUTHORIZED;
import static vivid.trace.data.AddOnConfiguration.GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT;
import static vivid.trace.data.AddOnConfiguration.ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT;
import static vivid.trace.jira.lib.Jira.hasJiraSystemAdministratorsPermission;
import static vivid.trace.jira.servlets.ValidateXsrfToken.validateXsrfToken;

/**
 * The add-on configuration provides information about the add-on's state to its JavaScript
 * code, as well as providing some user-controllable settings. It deals only with the behavior
 * of the add-on itself, not with add-on state related to specific project issues or the traces
 * that the user has defined.
 */
@Path("addon")
@Consumes(APPLICATION_JSON)
@Produces(APPLICATION_JSON)
@Tag(name = "addon",
     description = "Vivid Trace for Jira add-on configuration")
public class AddOnResource {

    /**
     * Stored settings: the providers read from it, and PUT and DELETE write to it.
     */
    private final AddOnConfiguration addOnConfiguration;
    private final AddOnPreconditions addOnPreconditions;
    /**
     * Supplies the Jira authentication context, the global permission manager, the optional i18n
     * resolver and new HTML message adapters to the checks and providers below.
     */
    private final Factory f;

    /**
     * Injected per request by JAX-RS and used only for the XSRF token check.
     */
    @Context private HttpServletRequest httpServletRequest;

    @Inject
    public AddOnResource(AddOnConfiguration addOnConfiguration, AddOnPreconditions addOnPreconditions, Factory factory) {
        this.addOnConfiguration = addOnConfiguration;
        this.addOnPreconditions = addOnPreconditions;
        this.f = factory;
    }

    /**
     * Returns the response to send instead of continuing, or none when the caller may proceed.
     * Login is checked first, so an anonymous caller gets 401 rather than 403. A logged-in user
     * without the Jira system administrators permission gets 403.
     */
    static Option<Response> permissionViolationResponse(Factory f) {
        if (!f.jiraAuthenticationContext.isLoggedInUser()) {
            return Option.of(Rest.responseWithMessage(UNAUTHORIZED,
                VTE26AuthenticationRequired.message(f.i18nResolverAdapterOption)));
        } else if (
            !hasJiraSystemAdministratorsPermission(
                f.globalPermissionManager,
                f.jiraAuthenticationContext.getLoggedInUser())) {
            return Option.of(Rest.responseWithMessage(FORBIDDEN, VTE28AccessDenied.message(f.i18nResolverAdapterOption)));
        } else {
            return Option.none();
        }
    }

    /**
     * All the information source providers for this REST resource need a little more information
     * than the base interface provides (by design) so bear with the repetitious interface glue code.
     * AddOnResource delivers the generally applicable data. messageSet represents
     * some state specific to the current request.
     */
    private static class MyContext {
        final AddOnResource addOnResource;
        /**
         * None for GET and DELETE. For PUT it holds the validation failures that the MESSAGES
         * provider appends to its output.
         */
        final Option<MessageSet> messageSet;

        private MyContext(AddOnResource addOnResource, Option<MessageSet> messageSet) {
            this.addOnResource = addOnResource;
            this.messageSet = messageSet;
        }
    }

    /**
     * Reports the time limit as a two-entry map, "current" with the stored value and "default"
     * with GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT.
     */
    private final static Providers.Provider<MyContext> GRAPH_TRAVERSAL_TIME_LIMIT = new Providers.Provider<MyContext>() {
        @Override public String getKey() { return "graph-traversal-time-limit"; }
        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            // The vavr map is converted to a java.util.Map before it goes into the accumulator
            // that becomes the JSON body.
            accumulator.put(getKey(),
                HashMap.of(
                    "current", context.addOnResource.addOnConfiguration.getGraphTraversalTimeLimit(),
                    "default", GRAPH_TRAVERSAL_TIME_LIMIT_DEFAULT)
                .toJavaMap());
        }
    };

    /**
     * Same current/default shape as the time limit, for the issue count soft maximum.
     */
    private final static Providers.Provider<MyContext> ISSUE_COUNT_SOFT_MAXIMUM = new Providers.Provider<MyContext>() {
        @Override public String getKey() { return "issue-count-soft-maximum"; }
        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(),
                HashMap.of(
                    "current", context.addOnResource.addOnConfiguration.getIssueCountSoftMaximum(),
                    "default", ISSUE_COUNT_SOFT_MAXIMUM_DEFAULT)
                .toJavaMap());
        }
    };

    private static final Providers.Provider<MyContext> MESSAGES = new Providers.Provider<MyContext>() {
        @Override public String getKey() { return "messages"; }

        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            // Starts from the add-on's own precondition violations of ERROR and WARNING type,
            // reported through a fresh HTML adapter. Any response that includes "messages"
            // therefore shows current setup problems, even when the request carried none.
            MessageSet messages = context.addOnResource.addOnPreconditions.getViolationsOfTypes(
                context.addOnResource.f.newHtmlMessageReportingAdapter(),
                MessageType.ERROR, MessageType.WARNING);

            // Request-specific messages, such as PUT's rejected values, are added after the
            // precondition violations.
            if (context.messageSet.isDefined()) {
                messages.addAll(context.messageSet.get());
            }
            // Only the list inside the MessageSet is exposed under the key.
            accumulator.put(getKey(), messages.messages);
        }
    };

    private static final Providers.Provider<MyContext> ADDON_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT = new Providers.Provider<MyContext>() {
        @Override public String getKey() { return "issue-context-trace-display-format"; }
        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            // Passed through as stored, with no current/default wrapper.
            accumulator.put(getKey(),
                context.addOnResource.addOnConfiguration.getIssueContextTraceDisplayFormat());
        }
    };

    private static final Providers.Provider<MyContext> ADDON_PROJECT_CONTEXTUAL_TRACE_VISIBILITY = new Providers.Provider<MyContext>() {
        @Override public String getKey() { return "trace-visibility"; }
        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            accumulator.put(getKey(),
                context.addOnResource.addOnConfiguration.getTraceVisibility());
        }
    };

    private static final Providers.Provider<MyContext> ADDON_CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST = new Providers.Provider<MyContext>() {
        @Override public String getKey() { return "contextual-trace-configuration-quick-list"; }
        @Override
        public void provideData(MyContext context, Map<String, Object> accumulator) {
            // Unlike the numeric settings, the value is nested under an "addon" key, giving
            // {"addon": value}. The wrapping map is made unmodifiable before it is stored.
            String addonValue = context.addOnResource.addOnConfiguration.getContextualTraceConfigurationQuickList();
            java.util.HashMap<String, String> res = new java.util.HashMap<String, String>();
            res.put("addon", addonValue);
            accumulator.put(getKey(), Collections.unmodifiableMap(res));
        }
    };

    /**
     * Registry of every key this resource can report. MESSAGES is listed here too, so "messages"
     * is requested and filtered like any other key.
     */
    private static final Providers<MyContext> PROVIDERS = new Providers<MyContext>(
        Arrays.asList(
            ADDON_CONTEXTUAL_TRACE_CONFIGURATION_QUICK_LIST,
            ADDON_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT,
            ADDON_PROJECT_CONTEXTUAL_TRACE_VISIBILITY,
            GRAPH_TRAVERSAL_TIME_LIMIT,
            ISSUE_COUNT_SOFT_MAXIMUM,
            MESSAGES));

    /**
     * Bundles the request state into a MyContext, lets PROVIDERS fill the map for the given keys,
     * and always answers 200 with that map as the JSON entity.
     */
    private Response currentAddOnConfiguration(List<String> keys, Option<MessageSet> messageSet) {
        MyContext context = new MyContext(this, messageSet);
        Map<String, Object> configuration = PROVIDERS.fulfill(keys, context);
        return Rest.responseWithJSONEntity(OK, configuration);
    }

    @GET
    @io.swagger.v3.oas.annotations.Operation(
        summary = "Get add-on configuration settings",
        description = "Get values of specific keys from the add-on configuration, or all settings if no keys are indicated. " +
            "These settings apply system-wide. Unknown keys are ignored.",
        operationId = "getAddOnConfiguration")
    @ApiResponse(
        responseCode = "200",
        description = "Add-on configuration for the specified keys",
        content = @Content(mediaType = APPLICATION_JSON, schema = @Schema(type = "string")))
    public Response getAddOnConfiguration(
        @Parameter(description =
            "Obtains values corresponding to these keys from the add-on configuration, or all keys when unspecified")
            @QueryParam("key") List<String> keys) {
        // GET performs no login or permission check of its own; the XSRF check is its only gate.
        Option<Response> invalidXsrfTokenResponse = validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }

        // A plain read has no request-specific messages to merge.
        return currentAddOnConfiguration(keys, Option.none());
    }
    /**
     * Parses rawValue with Primitives.asIntegerOrMessage, then rejects zero and negatives. For
     * example, "15" yields Right(15). "0" yields Left with a VTE27 message ending "must be 1 or
     * larger.". A value that cannot be parsed keeps the parser's own Left message unchanged.
     */
    private static Either<Message, Integer> validateAddOnSettingValue(
        String parameterKey, String rawValue, Option<I18n.ResolverAdapter> i18nResolverAdapterOptional) {

        Either<Message, Integer> valueOrMessage =
            Primitives.asIntegerOrMessage(parameterKey, rawValue, i18nResolverAdapterOptional);
        if (valueOrMessage.isRight()) {
            // Parameter values must be positive.
            int value = valueOrMessage.get();
            // One is the smallest accepted value.
            if (value <= 0) {
                return Either.left(VTE27MalformedRequest.message(i18nResolverAdapterOptional,
                    "Add-on setting " + parameterKey + " parameter value must be 1 or larger."));
            }
        }

        // Either the parser's failure or the already checked positive integer.
        return valueOrMessage;
    }

    // Resource representation schema for the REST API documentation.
    @Schema(description = "Configuration of the Vivid Trace for Jira add-on")
    private static class AddOnConfigurationData {
        /**
         * Used only as the PUT request body schema in the API documentation; the schema names
         * match the JSON keys PUT reads. The numeric settings are typed String here, matching
         * PUT's casts of those values to String.
         */
        @Schema(name = "contextual-trace-configuration-quick-list")
        String contextualTraceConfigurationQuickList;
        @Schema(name = "graph-traversal-time-limit")
        String graphTraversalTimeLimit;
        @Schema(name = "issue-context-trace-display-format")
        ProjectResource.IssueContextTraceDisplayFormat issueContextTraceDisplayFormat;
        @Schema(name = "issue-count-soft-maximum")
        String issueCountSoftMaximum;
        @Schema(name = "trace-visibility")
        List<ProjectResource.Principal> traceVisibility;
        public String getContextualTraceConfigurationQuickList() {
            return contextualTraceConfigurationQuickList;
        }
        public String getGraphTraversalTimeLimit() {
            return graphTraversalTimeLimit;
        }
        public ProjectResource.IssueContextTraceDisplayFormat getIssueContextTraceDisplayFormat() {
            return issueContextTraceDisplayFormat;
        }
        public String getIssueCountSoftMaximum() {
            return issueCountSoftMaximum;
        }
        public List<ProjectResource.Principal> getTraceVisibility() {
            return traceVisibility;
        }
    }

    /**
     * Each recognized key in the body is validated and stored on its own, so one bad value does
     * not block the others. Failures become messages in a 200 reply rather than an error status.
     */
    @PUT
    @io.swagger.v3.oas.annotations.Operation(
        summary = "Sets specific key-value settings in the add-on configuration",
        operationId = "setAddOnConfiguration")
    @ApiResponses({
        @ApiResponse(
            responseCode = "200",
            description = "The updated add-on configuration for the specified keys. " +
                "Even if there were failures, HTTP status 200 is returned along with descriptive messages.",
            content = @Content(mediaType = APPLICATION_JSON, schema = @Schema(type = "string"))),
        @ApiResponse(
            responseCode = "401",
            description = "Authentication is required to proceed"),
        @ApiResponse(
            responseCode = "403",
            description = "Lacking Jira System Administrator privilege"),
    })
    @SecurityRequirement(name = "jira-administer-project")
    public Response setAddOnConfiguration(
        @RequestBody(
            description = "Changed portions of the project trace configuration",
            required = true,
            content = @Content(
                schema = @Schema(implementation = AddOnConfigurationData.class)))
        String deltaStr)
        throws IOException {

        Option<Response> invalidXsrfTokenResponse = validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }
        // Runs after the XSRF check, so a request with a bad token is answered before its login or
        // permission status is looked at.
        Option<Response> responseOptional = permissionViolationResponse(f);
        if (responseOptional.isDefined()) {
            return responseOptional.get();
        }
        // A missing body is read as an empty JSON object: nothing changes, and the reply is the
        // current configuration plus any precondition messages. A read failure surfaces through
        // the declared IOException.
        Map<String, Object> delta = Jackson.readValue(deltaStr != null ? deltaStr : "{}",
            new Jackson.TypeReference<Map<String, Object>>() {});

        MessageSet messages = new MessageSet();

        if (delta.containsKey("issue-context-trace-display-format")) {
            // The value is cast to String, so the body must send it as a JSON string.
            String rawValue = (String) delta.get("issue-context-trace-display-format");
            // Only these two values are stored. Anything else, null included, adds a message and
            // leaves the stored format as it was.
            if ("issuetabpanel".equals(rawValue) ||
                "webpanel".equals(rawValue)) {
                addOnConfiguration.setIssueContextTraceDisplayFormat(rawValue);
            } else {
                messages.add(VTE27MalformedRequest.message(f.i18nResolverAdapterOption,
                    "issue-context-trace-display-format must be one of: issuetabpanel, webpanel"));
            }
        }

        if (delta.containsKey("issue-count-soft-maximum")) {
            // Numeric settings also arrive as JSON strings, for example
            // "issue-count-soft-maximum": "200".
            String rawValue = (String) delta.get("issue-count-soft-maximum");
            // For "-5" the validator returns a Left, the message is recorded, and the stored
            // maximum stays as it was.
            Either<Message, Integer> valueOrMessage = validateAddOnSettingValue("issue-count-soft-maximum", rawValue, f.i18nResolverAdapterOption);
            if (valueOrMessage.isLeft()) {
                messages.add(valueOrMessage.getLeft());
            } else {
                addOnConfiguration.setIssueCountSoftMaximum(valueOrMessage.get());
            }
        }

        if (delta.containsKey("graph-traversal-time-limit")) {
            String rawValue = (String) delta.get("graph-traversal-time-limit");
            Either<Message, Integer> valueOrMessage = validateAddOnSettingValue("graph-traversal-time-limit", rawValue, f.i18nResolverAdapterOption);
            if (valueOrMessage.isLeft()) {
                messages.add(valueOrMessage.getLeft());
            } else {
                addOnConfiguration.setGraphTraversalTimeLimit(valueOrMessage.get());
            }
        }

        if (delta.containsKey("trace-visibility")) {
            // The raw collection from the JSON body goes straight to the setter; this method does
            // no validation for it.
            addOnConfiguration.setTraceVisibility((Collection) delta.get("trace-visibility"));
        }

        if (delta.containsKey("contextual-trace-configuration-quick-list")) {
            // Stored as given; this method does not check the string's content.
            addOnConfiguration.setContextualTraceConfigurationQuickList((String) delta.get("contextual-trace-configuration-quick-list"));
        }

        // Asks for an empty key list and passes along this request's messages, so rejected values
        // are reported alongside the configuration.
        return currentAddOnConfiguration(new ArrayList<String>(), Option.of(messages));
    }

    /**
     * Consumes WILDCARD, so requests with any content type are accepted. Only the issue count soft
     * maximum, the graph traversal time limit and trace visibility can be reset here. Other keys
     * are not reset, but they are still reported if named.
     */
    @DELETE
    @Consumes(WILDCARD)
    @io.swagger.v3.oas.annotations.Operation(
        summary = "Reset add-on configuration settings",
        description = "Reset specific settings in the add-on configuration to their default values.",
        operationId = "resetAddOnConfiguration")
    @ApiResponses({
        @ApiResponse(
            responseCode = "200",
            description = "The updated add-on configuration for the specified keys.",
            content = @Content(mediaType = APPLICATION_JSON, schema = @Schema(type = "string"))),
        @ApiResponse(
            responseCode = "401",
            description = "Authentication is required to proceed"),
        @ApiResponse(
            responseCode = "403",
            description = "Lacking Jira System Administrator privilege"),
    })
    @SecurityRequirement(name = "jira-system-administrator")
    public Response resetAddOnConfiguration(
        @Parameter(description = "Reset the values of these system-wide add-on configuration settings")
        @QueryParam("key") List<String> keys) {

        Option<Response> invalidXsrfTokenResponse = validateXsrfToken(httpServletRequest, f);
        if (invalidXsrfTokenResponse.isDefined()) {
            return invalidXsrfTokenResponse.get();
        }
        Option<Response> responseOptional = permissionViolationResponse(f);
        if (responseOptional.isDefined()) {
            return responseOptional.get();
        }

        // With null keys, nothing is reset before the reply is built.
        if (keys != null) {
            if (keys.contains("issue-count-soft-maximum")) {
                addOnConfiguration.resetIssueCountSoftMaximum();
            }
            if (keys.contains("graph-traversal-time-limit")) {
                addOnConfiguration.resetGraphTraversalTimeLimit();
            }
            if (keys.contains("trace-visibility")) {
                addOnConfiguration.resetTraceVisibility();
            }
        }

        // Replies with the same keys the caller named, so the reset values can be confirmed.
        return currentAddOnConfiguration(keys, Option.none());
    }
}
