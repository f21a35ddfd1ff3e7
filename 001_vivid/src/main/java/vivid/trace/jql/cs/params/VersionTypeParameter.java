/*
 * Gathers the version types given to the "type" parameter, tied to its grammar rule context and
 * usage message key; values are added one at a time, then read back through validate().
 */
package vivid.trace.jql.cs.params;

import java.util.EnumSet;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;

import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

public class VersionTypeParameter implements Parameter<VersionTypeParameter.VersionType> {

    private static final String VERSION_TYPE_PARAMETER_NAME = "type";

    private static final String VERSION_TYPE_PARAMETER_USAGE_I18N_KEY = "vivid.trace.jira.jql.cs.param.version-type.usage";

    public static enum VersionType {
        AFFECTED, FIX;
    }

    /**
     * Duplicates collapse and order follows the enum, so adding FIX then AFFECTED yields
     * [AFFECTED, FIX].
     */
    private final EnumSet<VersionType> versionTypes = EnumSet.noneOf(VersionType.class);

    @Override
    public void addParameterValue(final VersionType value) {
        versionTypes.add(value);
    }

    @Override
    public Class<? extends ParserRuleContext> associatedParserRuleContext() {
        return CsJqlFnsParameterParser.VersionTypeParameterContext.class;
    }

    @Override
    public String name() {
        return VERSION_TYPE_PARAMETER_NAME;
    }

    @Override
    public String usageI18nKey() {
        return VERSION_TYPE_PARAMETER_USAGE_I18N_KEY;
    }

    /**
     * Returns the live set, so later additions show up in it; an empty set means no type was
     * added.
     */
    public Set<VersionType> validate() {
        return versionTypes;
    }
}
