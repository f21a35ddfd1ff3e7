/*
 * Turns a parsed relations-function parameter list into settings on a RelationsParameters.Builder,
 * and reports at most one syntax problem into an optional MessageSet. The exit callbacks fire as
 * an ANTLR tree walker leaves each matched rule, and each one writes a single setting to the
 * shared builder. Syntax errors reach the same recordError path from two sides: the parser's error
 * listener while parsing, and visitErrorNode while walking. The error listener is registered in
 * the constructor, so the listener must be built before the parser runs, or parse-time errors are
 * never reported.
 */
package vivid.trace.jql;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import java.util.Map;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;

import vivid.lib.I18n;
import vivid.lib.Strings;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE15JqlFunctionParameterSyntax;
import vivid.lib.messages.VTE3JqlFunctionIncorrectFunctionUsage;
import vivid.trace.customfield.Direction;
import vivid.trace.jql.grammar.RelationsParameterBaseListener;
import vivid.trace.jql.grammar.RelationsParameterParser;

class RelationsParametersBuilderListener extends RelationsParameterBaseListener {

    private final RelationsParameters.Builder builder;
    private final Option<MessageSet> messageSetOption;
    private final String functionName;
    private final Option<I18n.ResolverAdapter> i18nResolverAdapterOption;
    /**
     * Set by the first recordError call, after which every later error is dropped. The message set
     * therefore gets one syntax message per listener, even when both the parser and the walker
     * report errors.
     */
    private       boolean                      isErrorRecorded = false;

    /**
     * Keys are lower-cased so that lookup ignores case. For example, "RelatesWith" becomes
     * "relateswith" and finds the relates-with usage key. A function name not listed here yields
     * null.
     */
    private static final Map<String, String> FUNCTION_USAGE_MAP = HashMap.of(
            "links".toLowerCase(), "vivid.trace.jql-function.links.usage",
            "parents".toLowerCase(), "vivid.trace.jql-function.parents.usage",
            "relations".toLowerCase(), "vivid.trace.jql-function.relations.usage",
            "relatesWith".toLowerCase(), "vivid.trace.jql-function.relates-with.usage",
            "subtasks".toLowerCase(), "vivid.trace.jql-function.sub-tasks.usage"
    ).toJavaMap();

    private static class Param {

        final String name;
        final String i18nKey;

        Param(final String name, final String i18nKey) {

            this.name = name;
            this.i18nKey = i18nKey;
        }
    }

    /**
     * Maps each parameter rule context class to its display name and usage text key. Lookup uses
     * the exact runtime class, so only these concrete context classes match, not their subclasses.
     */
    private static final Map<Class<? extends RelationsParameterParser.ParameterContext>, Param> PARAMETER_USAGE_MAP = HashMap.<Class<? extends RelationsParameterParser.ParameterContext>, Param>of(
            RelationsParameterParser.ArtifactTypeParameterContext.class, new Param("artifactType", "vivid.trace.jql-function-parameter.artifact.usage"),
            RelationsParameterParser.DirectionParameterContext.class, new Param("direction", "vivid.trace.jql-function-parameter.direction.usage"),
            RelationsParameterParser.DistanceParameterContext.class, new Param("distance", "vivid.trace.jql-function-parameter.distance.usage"),
            RelationsParameterParser.InclusiveParameterContext.class, new Param("inclusive", "vivid.trace.jql-function-parameter.inclusive.usage"),
            RelationsParameterParser.IssueLinkTypeParameterContext.class, new Param("issueLinkType", "vivid.trace.jql-function-parameter.issuelinktype.usage"),
            RelationsParameterParser.JqlParameterContext.class, new Param("jql", "vivid.trace.jql-function-parameter.jql.usage"),
            RelationsParameterParser.ProjectConfigParameterContext.class, new Param("projectConfig", "vivid.trace.jql-function-parameter.projectconfig.usage")
    ).toJavaMap();

    RelationsParametersBuilderListener(
            final RelationsParameters.Builder builder,
            final Option<MessageSet> messageSetOption,
            final String functionName,
            final Option<I18n.ResolverAdapter> i18nResolverAdapterOption,
            final RelationsParameterParser parser) {

        this.builder = builder;
        this.messageSetOption = messageSetOption;
        this.functionName = functionName;
        this.i18nResolverAdapterOption = i18nResolverAdapterOption;

        // Registered here rather than later, so that errors the parser reports during parsing are
        // routed to recordError.
        parser.addErrorListener(new MessageCollectingErrorListener());
    }

    private static String getUsageI18nKeyForFunction(final String functionName) {

        return FUNCTION_USAGE_MAP.get(functionName.toLowerCase());
    }

    /**
     * Climbs from the error's context towards the root and returns the first enclosing parameter
     * context found. For example, an error whose context, or one of its ancestors, is a
     * DistanceParameterContext yields the "distance" Param. An error outside every listed
     * parameter yields none, and the caller falls back to the function-wide usage message.
     */
    private static Option<Param> getUsageI18nKeyForParameterContext(final ParseTree errorCtx) {

        // Stops at the root's null parent, and also at a node that is its own parent, which keeps
        // the climb from looping forever.
        for (ParseTree ctx = errorCtx; ctx != null && ctx != ctx.getParent(); ctx = ctx.getParent()) {
            if (PARAMETER_USAGE_MAP.containsKey(ctx.getClass())) {
                return Option.of(PARAMETER_USAGE_MAP.get(ctx.getClass()));
            }
        }
        return Option.none();
    }

    private void recordError(final ParseTree context, final int charPositionInLine) {

        if (isErrorRecorded) {
            return;
        }

        // A parameter-specific message carries the error's column and that parameter's own usage
        // text. Otherwise the message shows the usage text of the whole function.
        final Option<Param> parameterInformation = getUsageI18nKeyForParameterContext(context);
        if (parameterInformation.isDefined()) {
            MessageSet.addMessageTo(this.messageSetOption, VTE15JqlFunctionParameterSyntax.message(
                    i18nResolverAdapterOption,
                    functionName,
                    charPositionInLine,
                    parameterInformation.get().name,
                    I18n.getText(i18nResolverAdapterOption, parameterInformation.get().i18nKey)));
        } else {
            MessageSet.addMessageTo(this.messageSetOption, VTE3JqlFunctionIncorrectFunctionUsage.message(
                    this.i18nResolverAdapterOption,
                    this.functionName,
                    I18n.getText(this.i18nResolverAdapterOption, getUsageI18nKeyForFunction(this.functionName))
            ));
        }
        isErrorRecorded = true;
    }

    private class MessageCollectingErrorListener extends BaseErrorListener {

        @Override
        public void syntaxError(final Recognizer<?, ?> recognizer,
                                final Object offendingSymbol,
                                final int line,
                                final int charPositionInLine,
                                final String msg,
                                final RecognitionException e) {

            // The cast holds only because this listener is registered on a
            // RelationsParameterParser. getContext gives the rule being parsed when the error
            // occurred, and recordError climbs from there to find the parameter.
            recordError(((RelationsParameterParser) recognizer).getContext(), charPositionInLine);
        }
    }

    @Override
    public void visitErrorNode(final ErrorNode node) {

        // An error node is a token, not a rule, so the parameter search starts from its parent
        // rule, and the offending token supplies the column.
        recordError(node.getParent(), node.getSymbol().getCharPositionInLine());
    }

    @Override
    public void exitArtifactTypeAdditive(final RelationsParameterParser.ArtifactTypeAdditiveContext ctx) {

        this.builder.artifactType(RelationsParameters.Mode.ADDITIVE);
    }

    @Override
    public void exitArtifactTypeSubtractive(final RelationsParameterParser.ArtifactTypeSubtractiveContext ctx) {

        this.builder.artifactType(RelationsParameters.Mode.SUBTRACTIVE);
    }

    /**
     * Strips the quoting from the string token before storing the artifact type; the issue link
     * type and jql callbacks below do the same.
     */
    @Override
    public void exitArtifacttype(final RelationsParameterParser.ArtifacttypeContext ctx) {

        this.builder.artifactType(Strings.unquoted(ctx.string().getText()));
    }

    @Override
    public void exitDirectionAdditive(final RelationsParameterParser.DirectionAdditiveContext ctx) {

        this.builder.direction(RelationsParameters.Mode.ADDITIVE);
    }

    @Override
    public void exitDirectionSubtractive(final RelationsParameterParser.DirectionSubtractiveContext ctx) {

        this.builder.direction(RelationsParameters.Mode.SUBTRACTIVE);
    }

    @Override
    public void exitDirectionInward(final RelationsParameterParser.DirectionInwardContext ctx) {

        this.builder.direction(Direction.INWARD_ISSUE_LINKS);
    }

    @Override
    public void exitDirectionOutward(final RelationsParameterParser.DirectionOutwardContext ctx) {

        this.builder.direction(Direction.OUTWARD_ISSUE_LINKS);
    }

    @Override
    public void exitDirectionParents(final RelationsParameterParser.DirectionParentsContext ctx) {

        this.builder.direction(Direction.PARENTS);
    }

    @Override
    public void exitDirectionSubtasks(final RelationsParameterParser.DirectionSubtasksContext ctx) {

        this.builder.direction(Direction.SUBTASKS);

    }

    @Override
    public void exitDistance_p(final RelationsParameterParser.Distance_pContext ctx) {

        // A distance rule that hit a recognition exception is skipped, so a partly matched value
        // never reaches the builder. The error itself is reported through recordError.
        if (ctx.exception == null) {
            this.builder.distance(ctx.INT().getText());
        }
    }

    @Override
    public void exitInclusiveYes(final RelationsParameterParser.InclusiveYesContext ctx) {

        this.builder.inclusive(true);
    }

    @Override
    public void exitInclusiveNo(final RelationsParameterParser.InclusiveNoContext ctx) {

        this.builder.inclusive(false);
    }

    @Override
    public void exitIssueLinkTypeAdditive(final RelationsParameterParser.IssueLinkTypeAdditiveContext ctx) {

        this.builder.issueLinkType(RelationsParameters.Mode.ADDITIVE);
    }

    @Override
    public void exitIssueLinkTypeSubtractive(final RelationsParameterParser.IssueLinkTypeSubtractiveContext ctx) {

        this.builder.issueLinkType(RelationsParameters.Mode.SUBTRACTIVE);
    }

    @Override
    public void exitIssuelinktype(final RelationsParameterParser.IssuelinktypeContext ctx) {

        this.builder.issueLinkType(Strings.unquoted(ctx.string().getText()));
    }

    /**
     * Unlike the string-valued parameters, the issue text is stored exactly as written, without
     * unquoting.
     */
    @Override
    public void exitIssue_p(final RelationsParameterParser.Issue_pContext ctx) {

        this.builder.issue(ctx.getText());
    }

    @Override
    public void exitJqlquery(final RelationsParameterParser.JqlqueryContext ctx) {

        this.builder.jql(Strings.unquoted(ctx.string().getText()));
    }

    @Override
    public void exitProjectConfigApply(final RelationsParameterParser.ProjectConfigApplyContext ctx) {

        this.builder.projectConfig(true);
    }

    @Override
    public void exitProjectConfigIgnore(final RelationsParameterParser.ProjectConfigIgnoreContext ctx) {

        this.builder.projectConfig(false);
    }
}
