/*
 * Header name and value that tell Atlassian's XSRF protection to skip checking a request.
 */
package vivid.lib.atlassian;

public class Atlassian {
  public static final String X_ATLASSIAN_XSRF_NO_CHECK_HEADER_KEY = "X-Atlassian-Token";
  public static final String X_ATLASSIAN_XSRF_NO_CHECK_HEADER_VALUE = "no-check";
}
