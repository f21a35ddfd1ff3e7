package vivid.trace.jql.cs.params;

import io.vavr.collection.List;
import io.vavr.control.Option;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

import vivid.lib.messages.MessageSet;
import vivid.trace.components.Factory;
import vivid.trace.jql.CaseInsensitiveANTLRInputStream;
import vivid.trace.jql.cs.fns.AbstractCsJqlFunction;
import vivid.trace.jql.grammar.CsJqlFnsParameterBaseListener;
import vivid.trace.jql.grammar.CsJqlFnsParameterLexer;
import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

/**
 * The parameters a cs JQL function accepts. A subclass registers them, names its entry rule and,
 * as the tree-walk listener, copies parsed values into them; syntax errors are reported through a
 * {@link CsJqlFnsParametersListener} against the registered parameters.
 */
public abstract class AbstractCsJqlFnsParameters extends CsJqlFnsParameterBaseListener {

	private final Factory factory;

	private Parameters parameters = new Parameters();

	/**
	 * The function and message set that a parse reports to are those given to
	 * parseArgsIntoParameters.
	 */
	protected AbstractCsJqlFnsParameters(Factory factory, AbstractCsJqlFunction jqlFn, Option<MessageSet> messageSetOption) {
		this.factory = factory;
	}

	@SuppressWarnings("rawtypes")
	protected final void registerParameters(List<Parameter> acceptedParameters) {
		parameters = new Parameters(acceptedParameters.toJavaArray(Parameter[]::new));
	}

	protected abstract ParseTree parseTree(CsJqlFnsParameterParser parser);

	/**
	 * Each argument is parsed on its own, case-insensitively, and walked with the parameters as
	 * listener.
	 */
	public static void parseArgsIntoParameters(java.util.List<String> args, AbstractCsJqlFnsParameters parameters, AbstractCsJqlFunction jqlFn, Option<MessageSet> messageSetOption) {
		for (String arg : args) {
			final CsJqlFnsParameterParser parser = new CsJqlFnsParameterParser(new CommonTokenStream(
					new CsJqlFnsParameterLexer(new CaseInsensitiveANTLRInputStream(arg.trim()))));
			// Registers itself on the parser as its error listener
			new CsJqlFnsParametersListener(jqlFn, parser, parameters.parameters, messageSetOption, parameters.factory.i18nResolverAdapterOption);
			ParseTreeWalker.DEFAULT.walk(parameters, parameters.parseTree(parser));
		}
	}

}
