package vivid.trace.jira.gen;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import vivid.lib.ProductIdentity;

/** Identification for Vivid Trace for Jira. */
public class VividTraceForJiraProductIdentity implements ProductIdentity {
  /**
   * Private so that `instance` stays the only object of this class.
   */
  private VividTraceForJiraProductIdentity() {}

  /** Singleton instance. */
  public static final VividTraceForJiraProductIdentity instance =
    new VividTraceForJiraProductIdentity();

  /** Add-on key. */
  public static final String ATLASSIAN_PLUGIN_KEY = "vivid.trace";

  /** Product family name. */
  public static final String FAMILY_NAME = "Vivid Trace";

  /** Full product name, including the host Jira name. */
  public static final String FULL_NAME = "Vivid Trace for Jira";

  /** Maven artifact ID. */
  public static final String MAVEN_ARTIFACT_ID = "vivid-trace-jira-addon";

  /** Release date. */
  public static final DateTime RELEASE_DATE = new DateTime("2025-12-23", DateTimeZone.UTC);

  /** REST API versions supported. */
  public static final List<String> REST_API_VERSIONS = Arrays.asList("2");

  /** Version control system commit identifier. */
  public static final String VCS = "Git d09bbdf05f69";

  /** Full version. */
  public static final String VERSION_FULL = "2025.1.1";

  /** Version strain. */
  public static final String VERSION_STRAIN = "2025.1";

  /**
   * Returns the constant, so the interface method and MAVEN_ARTIFACT_ID always agree.
   */
  @Override
  public final String mavenArtifactId() {
    return MAVEN_ARTIFACT_ID;
  }
}
