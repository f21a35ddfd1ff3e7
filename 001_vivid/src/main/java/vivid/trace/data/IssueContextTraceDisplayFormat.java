/*
 * Names the stored key for how an issue's trace is shown and its two allowed values, defaulting to
 * the issue tab panel.
 */
package vivid.trace.data;

public class IssueContextTraceDisplayFormat {

    public static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_AO_KEY = "issue-context-trace-display-format";

    public static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_ISSUE_TAB_PANEL = "issuetabpanel";
    public static final String ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_WEB_PANEL = "webpanel";
    public static final String DEFAULT_ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT = ISSUE_CONTEXT_TRACE_DISPLAY_FORMAT_ISSUE_TAB_PANEL;

    private IssueContextTraceDisplayFormat(){}

}
