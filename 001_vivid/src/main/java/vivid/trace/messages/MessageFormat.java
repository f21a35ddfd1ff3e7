package vivid.trace.messages;

/**
 * Defines the formats in which messages can be produced.
 */
public enum MessageFormat {
    /**
     * HtmlMessageReportingAdapter always requests HTML.
     */
    HTML, PLAINTEXT
}
