/*
 * Gathers the version statuses given to the "status" parameter, tied to its grammar rule context
 * and usage message key; values are added one at a time, then read back through validate().
 */
package vivid.trace.jql.cs.params;

import java.util.EnumSet;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;

import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

public class VersionStatusParameter implements Parameter<VersionStatusParameter.VersionStatus> {

    private static final String VERSION_STATUS_PARAMETER_NAME = "status";

    private static final String VERSION_STATUS_PARAMETER_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.param.version-status.usage";

    public static enum VersionStatus {
        ARCHIVED, UNARCHIVED, RELEASED, UNRELEASED;
    }

    /**
     * Duplicates collapse and iteration follows declaration order: adding RELEASED then ARCHIVED
     * yields [ARCHIVED, RELEASED].
     */
    private final EnumSet<VersionStatus> versionStatus = EnumSet.noneOf(VersionStatus.class);

    @Override
    public void addParameterValue(final VersionStatus value) {
        versionStatus.add(value);
    }

    @Override
    public Class<? extends ParserRuleContext> associatedParserRuleContext() {
        return CsJqlFnsParameterParser.VersionStatusParameterContext.class;
    }

    @Override
    public String name() {
        return VERSION_STATUS_PARAMETER_NAME;
    }

    @Override
    public String usageI18nKey() {
        return VERSION_STATUS_PARAMETER_USAGE_I18N_KEY;
    }

    /**
     * Returns the live set itself, not a copy; it is empty if no value was added.
     */
    public Set<VersionStatus> validate() {
        return versionStatus;
    }
}
