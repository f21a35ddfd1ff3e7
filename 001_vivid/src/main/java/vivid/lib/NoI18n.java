package vivid.lib;

/**
 * Product names that are used in user-facing text but are not internationalized.
 */

@SuppressWarnings("unused")
public class NoI18n {

  /**
   * When translating messages delivered to users, this value should not be internationalized
   */
  public static final String CONFLUENCE_PRODUCT_NAME = "Confluence";

  /**
   * When translating messages delivered to users, this value should not be internationalized
   */
  public static final String JIRA_PRODUCT_NAME = "Jira";

  /**
   * Holds constants only and is never instantiated.
   */
  private NoI18n() {}
}
