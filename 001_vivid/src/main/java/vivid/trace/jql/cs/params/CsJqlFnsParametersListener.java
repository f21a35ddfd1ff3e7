/*
 * Walks the parse tree of a JQL function's parameter text and reports both parse results and
 * syntax errors. The exit callbacks pass each parsed value to the shared Parameters, which keeps
 * values only for parameter types the function accepts. The constructor replaces the parser's
 * error listeners, so it must run before parsing starts. Parser syntax errors and error nodes met
 * during the walk both go to recordError. recordError keeps only the first error, and it picks the
 * message from the nearest enclosing parameter rule.
 */
package vivid.trace.jql.cs.params;

import io.vavr.control.Option;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;

import vivid.lib.I18n;
import vivid.lib.messages.Message;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE15JqlFunctionParameterSyntax;
import vivid.lib.messages.VTE3JqlFunctionIncorrectFunctionUsage;
import vivid.trace.jql.cs.fns.AbstractCsJqlFunction;
import vivid.trace.jql.grammar.CsJqlFnsParameterBaseListener;
import vivid.trace.jql.grammar.CsJqlFnsParameterParser;

public class CsJqlFnsParametersListener extends CsJqlFnsParameterBaseListener {

	private final Parameters parameters;
	private final Option<MessageSet> messageSetOption;
	private final AbstractCsJqlFunction jqlFn;
	private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;

	private boolean isErrorRecorded = false;

	public CsJqlFnsParametersListener(AbstractCsJqlFunction jqlFn, CsJqlFnsParameterParser parser, Parameters parameters, Option<MessageSet> messageSetOption, Option<I18n.ResolverAdapter> i18nResolverAdapterOption) {
		this.parameters = parameters;
		this.messageSetOption = messageSetOption;
		this.jqlFn = jqlFn;
		this.i18nResolverAdapterOption = i18nResolverAdapterOption;
		parser.removeErrorListeners();
		parser.addErrorListener(new MessageCollectingErrorListener());
	}

	/**
	 * Walks from the failing node up through its ancestors and returns the first parameter whose
	 * registered rule-context class matches. For example, an error inside a child of
	 * VersionTypeParameterContext resolves to VersionTypesParameter if that parameter was
	 * accepted. The walk stops at null or at a node that is its own parent.
	 */
	private static Option<Parameter<?>> parameterForContext(ParseTree ruleContextParseTree, Parameters parameters) {
		for (ParseTree ctx = ruleContextParseTree; ctx != null && ctx != ctx.getParent(); ctx = ctx.getParent()) {
			Option<Parameter<?>> parameterOption = parameters.parameterForParserRuleContext(ctx.getClass());
			if (parameterOption.isDefined()) return parameterOption;
		}
		return Option.none();
	}

	// only record the first error
	private void recordError(ParseTree context, int charPositionInLine) {
		// Both the parser's error listener and visitErrorNode can report the same fault, so every
		// report after the first is dropped here.
		if (isErrorRecorded) return;
		Option<Parameter<?>> parameterOption = parameterForContext(context, parameters);
		// A known parameter gets the detailed syntax message with column, parameter name and that
		// parameter's usage text. Otherwise the function's general usage message is used.
		Message message = parameterOption.isDefined() ?
				VTE15JqlFunctionParameterSyntax.message(
						i18nResolverAdapterOption
						, jqlFn.getFunctionName()
						, charPositionInLine
						, parameterOption.get().name()
						, I18n.getText(i18nResolverAdapterOption, parameterOption.get().usageI18nKey())
				) :
				VTE3JqlFunctionIncorrectFunctionUsage.message(
						i18nResolverAdapterOption
						, jqlFn.getFunctionName()
						, I18n.getText(i18nResolverAdapterOption, jqlFn.getFunctionUsageI18nKey())
				);
		MessageSet.addMessageTo(messageSetOption, message);
		isErrorRecorded = true;
	}

	/**
	 * Collects the first error message to the message set.
	 */
	private class MessageCollectingErrorListener extends BaseErrorListener {
		@Override
		public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
			// The cast holds because this listener is only attached to a CsJqlFnsParameterParser
			// in the constructor. getContext is the rule being parsed when the error was hit.
			recordError(((CsJqlFnsParameterParser)recognizer).getContext(), charPositionInLine);
		}
	}

	@Override
	public void visitErrorNode(ErrorNode node) {
		// An error node is a bare token, so its parent is the rule context to resolve. The column
		// comes from the offending token.
		recordError(node.getParent(), node.getSymbol().getCharPositionInLine());
	}

	@Override
	public void exitIssue_p(CsJqlFnsParameterParser.Issue_pContext ctx) {
		// Issue text is stored as parsed. It is dropped if the function did not accept an
		// IssuesParameter.
		parameters.add(IssuesParameter.class, ctx.getText());
	}

	@Override
	public void exitVersionTypeAffected(CsJqlFnsParameterParser.VersionTypeAffectedContext ctx) {
		parameters.add(VersionTypesParameter.class, VersionTypesParameter.VersionType.AFFECTED);
	}

	@Override
	public void exitVersionTypeFix(CsJqlFnsParameterParser.VersionTypeFixContext ctx) {
		parameters.add(VersionTypesParameter.class, VersionTypesParameter.VersionType.FIX);
	}

}
