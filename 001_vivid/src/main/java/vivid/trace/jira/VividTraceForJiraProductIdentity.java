/*
 * Holds the add-on's fixed identity values as public constants on one shared instance that
 * implements ProductIdentity. The values are the plugin key, the build artifact id, the display
 * names, the release version and date, the supported REST API versions and the source revision.
 */
package vivid.trace.jira;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import vivid.lib.ProductIdentity;
import vivid.cherimoya.annotation.Constant;

/**
 * Identifies this product and some of its details.
 */
public class VividTraceForJiraProductIdentity implements ProductIdentity {

    /**
     * The singleton instance of this class.
     */
    public static final VividTraceForJiraProductIdentity instance =
            new VividTraceForJiraProductIdentity();

    /**
     * Private so that the static instance field is the only object ever created; callers read the
     * constants statically or through that instance.
     */
    private VividTraceForJiraProductIdentity() {
        // ensure singleton
    }

    @Constant
    public static final String ATLASSIAN_PLUGIN_KEY = "vivid.trace";

    /**
     * @see #mavenArtifactId()
     */
    public static final String MAVEN_ARTIFACT_ID = "vivid-trace-jira-addon";

    @Override
    public final String mavenArtifactId() {
        // Returns the same constant that is exposed statically, so both routes give one value.
        return MAVEN_ARTIFACT_ID;
    }

    public static final String FAMILY_NAME = "Vivid Trace";

    public static final String FULL_NAME = "Vivid Trace for Jira";

    public static final String VERSION = "2021.1.12";

    /**
     * Parsed once at class load from an ISO date string and pinned to UTC, so the value does not
     * depend on the server's default zone.
     */
    public static final DateTime RELEASE_DATE = new DateTime("2024-04-25", DateTimeZone.UTC);

    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but add or remove throw.
     */
    public static final List<String> REST_API_VERSIONS = Arrays.asList("2");

    public static final String VCS = "Git 3723cb2be7fe";
}
