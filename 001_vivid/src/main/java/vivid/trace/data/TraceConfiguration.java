/*
 * Pairs each trace configuration key with a human readable description and builds the default
 * configuration JSON from those keys. The default wraps nested values such as the directions array
 * and the item card layout as escaped strings inside the outer JSON object, so a reader must parse
 * those values a second time. Artifact types, issue link types and viewport mode are absent from
 * the default object.
 */
package vivid.trace.data;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Keys, descriptions and defaults of the trace configuration JSON data structure.
 */
public class TraceConfiguration {

    public static final String DESCRIPTION_ARTIFACT_TYPES_KEY = "Enable and follow only certain artifact types during tracing.";
    public static final String ARTIFACT_TYPES_KEY = "artifactTypes";

    /**
     * Empty means no direction filter; the default below instead lists all four directions
     * explicitly.
     */
    public static final String DESCRIPTION_DIRECTIONS_KEY = "Relationship directions to follow during tracing. An empty value indicates all directions.";
    public static final String DIRECTIONS_KEY = "directions";

    /**
     * The default configuration stores an empty string here, meaning the trace distance is
     * unlimited.
     */
    public static final String DESCRIPTION_DISTANCE_KEY = "Number of hops away from the seed issues as the outer limit to run the trace. An empty value indicates unlimited distance.";
    public static final String DISTANCE_KEY = "distance";

    public static final String DESCRIPTION_GRAPH_DIRECTION_KEY = "Direction the graph is drawn in, according to relations: left, down, right.";
    public static final String GRAPH_DIRECTION_KEY = "graphDirection";

    /**
     * Default is true, so seed issues appear in results unless turned off.
     */
    public static final String DESCRIPTION_INCLUDE_SEED_ISSUES_KEY = "When true, include seed issues in the results.";
    public static final String INCLUDE_SEED_ISSUES_KEY = "includeSeedIssues";

    public static final String DESCRIPTION_ISSUE_LINK_TYPES_KEY = "Enable and follow only certain issue link types during tracing.";
    public static final String ISSUE_LINK_TYPES_KEY = "issueLinkTypes";

    public static final String DESCRIPTION_ITEM_CARD_LAYOUT_KEY = "Display item field data in the relation graph according to this layout.";
    public static final String ITEM_CARD_LAYOUT_KEY = "itemCardLayout";

    /**
     * This key and the relationship labels key have no description constant, unlike the other keys
     * here.
     */
    public static final String LABEL_ORPHANS_KEY = "labelOrphans";

    public static final String DESCRIPTION_RELATIONS_SEED_ISSUE_ARG_KEY = "An argument passed to relations() whose issue results become the seed issues for the trace";
    public static final String RELATIONS_SEED_ISSUE_ARG_KEY = "relationsSeedIssuesArg";

    public static final String SHOW_RELATIONSHIP_LABELS_KEY = "showRelationshipLabels";

    public static final String DESCRIPTION_VIEWPORT_MODE_KEY = "Mode in which the content is fitted to the viewport.";
    /**
     * Hyphenated, unlike the camelCase keys, so lookups must use this exact spelling.
     */
    public static final String VIEWPORT_MODE_KEY = "viewport-mode";

    private static final String ALL_DIRECTIONS_JSON = "[\"inward\", \"outward\", \"parents\", \"subtasks\"]";
    public static final String DEFAULT_DIRECTIONS_JSON = ALL_DIRECTIONS_JSON;

    private static final String GRAPH_DIRECTION_RIGHT = "right";
    public static final String DEFAULT_GRAPH_DIRECTION = GRAPH_DIRECTION_RIGHT;

    /**
     * Written in keyword map notation rather than JSON; each entry places one issue field at
     * column x, row y with width w and height h, and both rows fill ten columns (1+4+5 and 1+9).
     */
    public static final String DEFAULT_ITEM_CARD_LAYOUT = "[{:id \":jira.issue-field.system/issue-type\" :x 0 :y 0 :w 1 :h 1}{:id \":jira.issue-field.system/key\" :x 1 :y 0 :w 4 :h 1}{:id \":jira.issue-field.system/assignee\" :x 5 :y 0 :w 5 :h 1}{:id \":jira.issue-field.system/priority\" :x 0 :y 1 :w 1 :h 1}{:id \":jira.issue-field.system/summary\" :x 1 :y 1 :w 9 :h 2}]";

    /**
     * Default trace configuration JSON.
     */
    public static final String DEFAULT_TRACE_CONFIGURATION = "{" +
            "\"configuration\": {" +
                "\""+DIRECTIONS_KEY+"\": \"" + StringEscapeUtils.escapeEcmaScript(DEFAULT_DIRECTIONS_JSON) + "\"," +
                "\""+DISTANCE_KEY+"\": \"\"," +
                "\""+GRAPH_DIRECTION_KEY+"\": \"" + DEFAULT_GRAPH_DIRECTION + "\"," +
                "\""+INCLUDE_SEED_ISSUES_KEY+"\": true," +
                "\""+ITEM_CARD_LAYOUT_KEY+"\": \"" + StringEscapeUtils.escapeEcmaScript(DEFAULT_ITEM_CARD_LAYOUT) + "\"," +
                "\""+LABEL_ORPHANS_KEY+"\": true," +
                "\""+RELATIONS_SEED_ISSUE_ARG_KEY+"\": \"\"," +
                "\""+SHOW_RELATIONSHIP_LABELS_KEY+"\": \"outward\"" +
            "}" +
        "}";

    private TraceConfiguration(){}

}
