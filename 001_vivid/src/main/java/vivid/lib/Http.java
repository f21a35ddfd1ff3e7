/*
 * Shared HTTP string constants: content-type values, two of which carry a UTF-8 charset, and
 * header names held in an enum whose value field has the exact spelling used on the wire.
 */
package vivid.lib;

@SuppressWarnings("unused")
public class Http {

  public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json;charset=utf-8";
  public static final String CONTENT_TYPE_IMAGE_SVG_XML = "image/svg+xml";
  public static final String CONTENT_TYPE_TEXT_HTML = "text/html;charset=utf-8";

  public enum Header {

    CACHE_CONTROL("Cache-Control"),
    CONTENT_TYPE("Content-Type"),
    PRAGMA("Pragma");

    public final String value;

    Header(final String value) {
      this.value = value;
    }
  }
}
