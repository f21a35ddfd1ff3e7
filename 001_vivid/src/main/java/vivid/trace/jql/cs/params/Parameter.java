package vivid.trace.jql.cs.params;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A parameter that a cs JQL function accepts. It collects the values parsed for it, and names the
 * parse context within which a syntax error is reported against it.
 */
public interface Parameter<V> {

	void addParameterValue(V value);

	Class<? extends ParserRuleContext> associatedParserRuleContext();

	String name();

	String usageI18nKey();

}
