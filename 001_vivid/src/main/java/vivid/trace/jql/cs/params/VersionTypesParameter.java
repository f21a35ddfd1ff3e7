/*
 * Collects which version kinds the parameter text named, for a JQL function to read back through
 * validate. The listener adds one value per matching grammar rule. The enum set keeps each kind
 * once.
 */
package vivid.trace.jql.cs.params;

import java.util.EnumSet;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;

import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

public class VersionTypesParameter implements Parameter<VersionTypesParameter.VersionType> {

	public enum VersionType { AFFECTED, FIX }

	private static final String VERSION_TYPE_PARAMETER_NAME = "versionType";
	private static final String VERSION_TYPE_PARAMETER_USAGE_I18N_KEY = "vivid.cs.jira.jql.version-type-parameter-usage";

	/**
	 * An EnumSet ignores duplicates, so naming AFFECTED twice stores it once. It iterates in
	 * declaration order, AFFECTED then FIX.
	 */
	private final EnumSet<VersionType> versionTypes = EnumSet.noneOf(VersionType.class);

	@Override
	public void addParameterValue(VersionType value) {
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
	 * Returns the live internal set, not a copy. It is empty when no version type was parsed.
	 */
	public Set<VersionType> validate() {
		return versionTypes;
	}

}
