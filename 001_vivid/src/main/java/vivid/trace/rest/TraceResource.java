/*
 * Serves a JSON REST API under "trace" for creating, listing, reading, updating and deleting trace
 * configurations, each lookup scoped to the user taken from the JIRA authentication context.
 * Reading, updating and deleting a single configuration first parse the path ID with
 * Static.interpretAsInteger. Reading and updating then go through
 * produceTraceConfigurationAOOrResponse, which returns either the entity or a finished error
 * response that the endpoint returns unchanged. A single configuration can be returned as JSON or
 * as an embeddable HTML page. That page is rendered from a Velocity template that receives the
 * plugin's script URLs and the JavaScript-escaped configuration.
 */
package vivid.trace.rest;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.TemplateSources;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import vivid.jiracompatibility.VJCLibrary;
import vivid.trace.Either;
import vivid.trace.ao.TraceConfigurationAO;
import vivid.trace.components.CalendarWebResources;
import vivid.trace.components.Factory;
import vivid.trace.components.TraceComponents;
import vivid.trace.components.TraceConfigurations;
import vivid.trace.messages.VTE20UnknownObject;
import vivid.trace.messages.VTE27MalformedRequest;

/**
 * This is the HTTP REST API for trace configurations.
 */
@Path("trace") @Consumes({MediaType.APPLICATION_JSON}) @Produces({MediaType.APPLICATION_JSON}) @Scanned
public class TraceResource
{
  // Supplies the locale-specific script URLs that head the script list of the embeddable HTML
  // page.
  private final CalendarWebResources calendarWebResources;
  private final Factory factory;
  private final JiraAuthenticationContext jiraAuthenticationContext;
  private final TraceConfigurations traceConfigurations;

  // Passed as the label argument to Static.interpretAsInteger together with the raw path ID, by
  // both the delete endpoint and the shared lookup.
  private final static String TRACE_ID_ERROR_MESSAGE_NAME = "trace ID";

  // Name of the query parameter that selects the single-configuration response format. Its default
  // is JSON, so a request without the parameter gets JSON.
  private final static String FORMAT_KEY = "format";
  private final static String EMBEDDABLE_HTML_FORMAT_VALUE = "html";
  private final static String JSON_FORMAT_VALUE = "json";
  private final static String FORMAT_DEFAULT_VALUE = JSON_FORMAT_VALUE;

  // Web-resource module keys within this plugin; staticPluginResourceUrl prefixes each with
  // "vivid.trace:".
  private final static String COMPONENTS_WEB_RESOURCE_KEY = "components-web-resources";
  private final static String ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY = "issue-relation-graph-web-resources";
  private final static String TRACE_WEB_RESOURCE_KEY = "trace-web-resources";

  public TraceResource(
  CalendarWebResources calendarWebResources,
  Factory factory,
  @ComponentImport JiraAuthenticationContext jiraAuthenticationContext,
  TraceConfigurations traceConfigurations
  )
  {
    this.calendarWebResources = calendarWebResources;
    this.factory = factory;
    this.jiraAuthenticationContext = jiraAuthenticationContext;
    this.traceConfigurations = traceConfigurations;
  }

  // Lists the current user's configurations, converting each entity with
  // TraceConfigurations.toMap. An empty result gives a 200 with an empty JSON array.
  @SuppressWarnings("unused") @GET @AnonymousAllowed 
  public Response getAllTraceConfigurationsForAuthenticatedUser()
  {
    final Collection<TraceConfigurationAO> entities = 
    this.traceConfigurations.find(VJCLibrary.getUser(this.jiraAuthenticationContext));

    // Presized to the entity count because exactly one map is added per entity.
    final Collection<Map<String, Object>> res = new ArrayList<Map<String, Object>>(entities.size());

    for (final TraceConfigurationAO entity : entities)
    {
      res.add(TraceConfigurations.toMap(entity));
    }

    return Static.responseWithJSONEntity(Response.Status.OK, res);
  }

  // Expects a flat JSON object of string values, and only its "configuration" and "name" keys are
  // read. A missing key passes null to create, extra keys are ignored, and a body that does not
  // parse as a string map makes readValue throw IOException out of the method.
  @SuppressWarnings("unused") @POST
  public Response createTraceConfiguration(String json)
  throws IOException
  {
    @SuppressWarnings("unchecked") 
    final Map<String, String> configuration = 
    (Map<String, String>) new ObjectMapper().readValue(json, new TypeReference<Map<String, String>>(){});

    final TraceConfigurationAO entity = 
    this.traceConfigurations.create(
    configuration.get("configuration"), 
    configuration.get("name"), 
    VJCLibrary.getUser(this.jiraAuthenticationContext)
    );

    // The new ID is sent as a string, so an entity with ID 42 produces {"id":"42"}.
    final ImmutableMap<Object, Object> res = 
    ImmutableMap.builder()
    .put("id", Integer.toString(entity.getID()))
    .build()
    ;

    return Static.responseWithJSONEntity(Response.Status.OK, res);
  }

  // Returns one configuration as JSON or as an embeddable HTML page, chosen by the format query
  // parameter.
  @SuppressWarnings("unused") @GET @Path("{id}") @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_HTML })
  public Response retrieveTraceConfiguration(
  @PathParam("id") String entityId, 
  @QueryParam(FORMAT_KEY) @DefaultValue(FORMAT_DEFAULT_VALUE) String responseFormat)
  {
    final Either<TraceConfigurationAO, Response> traceConfigurationAOOrResponse = 
    produceTraceConfigurationAOOrResponse(entityId);

    // A Right value is a finished error response, either from the ID parse or the not-found case,
    // and is returned as is.
    if (traceConfigurationAOOrResponse.isRight())
    {
      return traceConfigurationAOOrResponse.getRight();
    }

    final TraceConfigurationAO traceConfigurationAO = traceConfigurationAOOrResponse.getLeft();

    // The comparison ignores case, so "JSON" or "Html" are accepted. Any other value, for example
    // "xml", falls through to a 400 response with a VTE27 message.
    if (JSON_FORMAT_VALUE.compareToIgnoreCase(responseFormat) == 0)
    {
      return traceConfigurationAsJSONResponse(traceConfigurationAO);
    }
    else if (EMBEDDABLE_HTML_FORMAT_VALUE.compareToIgnoreCase(responseFormat) == 0)
    {
      return traceConfigurationAsEmbeddableHTMLResponse(traceConfigurationAO);
    }

    return Static.responseWithMessages(
    Response.Status.BAD_REQUEST, 
    VTE27MalformedRequest.message(this.factory.getI18nHelper(), "Format must be one of: html, json")
    );
  }

  // Uses toFullMap, unlike the list endpoint, which uses toMap.
  private Response traceConfigurationAsJSONResponse(final TraceConfigurationAO traceConfigurationAO)
  {
    final Map<String, Object> traceConfigurationData = TraceConfigurations.toFullMap(traceConfigurationAO);
    
    return Static.responseWithJSONEntity(Response.Status.OK, traceConfigurationData);
  }

  // Builds a URL for one file of a web resource in this plugin; for example, key
  // "trace-web-resources" and name "trace.js" address module "vivid.trace:trace-web-resources".
  private String staticPluginResourceUrl(String webResourceKey, String resourceName)
  {
    return this.factory.getStaticPluginResourceUrl("vivid.trace:" + webResourceKey, resourceName);
  }

  // The list keeps insertion order, so the template receives the calendar resources for the user's
  // locale first, then the components, trace and issue-relation-graph scripts in the sequence
  // written here.
  private Response traceConfigurationAsEmbeddableHTMLResponse(final TraceConfigurationAO traceConfigurationAO)
  {
    final ImmutableList<String> list = 
    ImmutableList.<String>builder()
    .addAll(this.calendarWebResources.resourcesForLocale(this.factory.jiraAuthenticationContext.getI18nHelper().getLocale()))
    .add(staticPluginResourceUrl(COMPONENTS_WEB_RESOURCE_KEY, "bowser.js"))
    .add(staticPluginResourceUrl(COMPONENTS_WEB_RESOURCE_KEY, "vt.fn.js"))
    .add(staticPluginResourceUrl(COMPONENTS_WEB_RESOURCE_KEY, "components-templates.js"))
    .add(staticPluginResourceUrl(COMPONENTS_WEB_RESOURCE_KEY, "components.js"))
    .add(staticPluginResourceUrl(TRACE_WEB_RESOURCE_KEY, "trace-templates.js"))
    .add(staticPluginResourceUrl(TRACE_WEB_RESOURCE_KEY, "trace.js"))
    .add(staticPluginResourceUrl(ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY, "dagre.js"))
    .add(staticPluginResourceUrl(ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY, "jquery.ui.touch-punch.js"))
    .add(staticPluginResourceUrl(ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY, "svg.js"))
    .add(staticPluginResourceUrl(ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY, "svg.filter.js"))
    .add(staticPluginResourceUrl(ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY, "issue-relation-graph.js"))
    .add(staticPluginResourceUrl(ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY, "vt.graph.svg.js"))
    .add(staticPluginResourceUrl(ISSUE_RELATION_GRAPH_WEB_RESOURCE_KEY, "embeddable-trace.js"))
    .build();

    // ImmutableMap rejects null values, so every value put here must be non-null or build()
    // throws; a missing name or configuration is put as an empty string.
    final ImmutableMap.Builder<String, Object> velocityParams = 
    ImmutableMap.<String, Object>builder()
    .put("contextPath", this.factory.getContextPath())
    .put(
    "defaultTraceConfiguration", 
    TraceComponents.defaultTraceConfigurationJavaScriptEscaped(this.factory)
    )
    .put("jsResourceUrls", list)
    .putAll(TraceComponents.licenseBannerVelocityParams(this.factory))
    .put(
    "traceConfiguration", 
    StringEscapeUtils.escapeJavaScript(Strings.nullToEmpty(traceConfigurationAO.getC()))
    )
    .put("traceId", Integer.valueOf(traceConfigurationAO.getID()))
    .put("traceName", Strings.nullToEmpty(traceConfigurationAO.getN()))
    ;

    // Only the configuration and the default configuration are JavaScript-escaped before this
    // point; traceName is passed as the null-safe raw name, and the page is produced with
    // asPlainText.
    final VelocityTemplatingEngine.RenderRequest renderRequest = 
    this.factory.velocityTemplatingEngine.render(
    TemplateSources.file("/embeddable-trace/embeddable-trace.vm")
    )
    .applying(velocityParams.build());

    final String html = renderRequest.asPlainText();

    return Static.responseWithHTMLEntity(Response.Status.OK, html);
  }

  // Applies a partial update: only the keys present in the body change, so an absent "name" leaves
  // the name as it was. A key present with JSON null sets that field to null. Success gives 204
  // with no body.
  @SuppressWarnings("unchecked") @PUT @Path("{id}")
  public Response updateTraceConfiguration(@PathParam("id") String entityId, String json)
  throws IOException
  {
    final Either<TraceConfigurationAO, Response> traceConfigurationAOOrResponse = 
    produceTraceConfigurationAOOrResponse(entityId);

    if (traceConfigurationAOOrResponse.isRight())
    {
      return traceConfigurationAOOrResponse.getRight();
    }

    final TraceConfigurationAO entity = traceConfigurationAOOrResponse.getLeft();

    final Map<String, String> delta = 
    (Map<String, String>) new ObjectMapper().readValue(json, new TypeReference<Map<String, String>>(){});

    if (delta.containsKey("configuration"))
    {
      entity.setC(delta.get("configuration"));
    }

    if (delta.containsKey("name"))
    {
      entity.setN(delta.get("name"));
    }

    // Persists the entity once, after both optional setters have run.
    this.traceConfigurations.update(entity);

    return Static.responseWithNoContent();
  }

  // Parses the ID and calls delete with the current user; no existence check happens here. The
  // method answers 204 whenever delete returns without throwing.
  @SuppressWarnings("unused") @DELETE @Path("{id}")
  public Response deleteTraceConfiguration(@PathParam("id") String entityId)
  {
    Either<Integer, Response> idOrResponse = 
    Static.interpretAsInteger(TRACE_ID_ERROR_MESSAGE_NAME, entityId, this.factory);

    if (idOrResponse.isRight())
    {
      return idOrResponse.getRight();
    }

    final int id = idOrResponse.getLeft();

    this.traceConfigurations.delete(id, VJCLibrary.getUser(this.jiraAuthenticationContext));

    return Static.responseWithNoContent();
  }

  // Shared by the read and update endpoints. An unparseable ID yields the parser's error response,
  // and an ID with no configuration for the current user yields a 404 with a VTE20 message naming
  // the trace ID.
  private Either<TraceConfigurationAO, Response> produceTraceConfigurationAOOrResponse(String entityId)
  {
    Either<Integer, Response> idOrResponse = 
    Static.interpretAsInteger(TRACE_ID_ERROR_MESSAGE_NAME, entityId, this.factory);

    if (idOrResponse.isRight())
    {
      return Either.right(idOrResponse.getRight());
    }

    final int id = idOrResponse.getLeft();
    
    Optional<TraceConfigurationAO> entityOptional = 
    this.traceConfigurations.get(id, VJCLibrary.getUser(this.jiraAuthenticationContext));

    if (!entityOptional.isPresent())
    {
      return Either.right(
      Static.responseWithMessages(
      Response.Status.NOT_FOUND, 
      VTE20UnknownObject.message(
      this.factory.getI18nHelper(), 
      "vivid.trace.words.trace-id", 
      Integer.toString(id)
      )
      )
      );
    }

    return Either.left(entityOptional.get());
  }
}
